package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.send.AreaInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BdDetailTest extends DetailTestBase {

    private static void toast(final String text) {
        waitFor("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the comment list to its end, where the next page is asked for. */
    private static void scrollToEnd(RefreshListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** J20: header from post/item, comments by floor in pages with reply previews, a comment's overlay. */
    @Test
    public void postDetailWithPagedComments() {
        loginByPhone("13920000101");
        String[] comments = new String[15];
        for (int n = 1; n <= 12; n++) {
            comments[n - 1] = comment(201, n, 0, "评论" + n);
        }
        for (int n = 13; n <= 15; n++) {
            comments[n - 1] = comment(201, n, 12, "回复" + n);
        }
        seedPost(900, 201, new String[0], comments);
        final BdDetatilActivity detail = openPost(201);

        assertEquals("帖子201", detail.titleText.getText().toString());
        assertEquals("帖子201", text(detail.headView, R.id.titleText));
        assertEquals("已有15条回复", text(detail, R.id.commentNumText));
        assertEquals(View.GONE, detail.menuBtn.getVisibility());
        assertEquals(View.VISIBLE, detail.headView.findViewById(R.id.attentionBtn).getVisibility());
        assertEquals(10, detail.lists.size());
        View top = detail.listView.getAdapter().getView(1, null, detail.listView);
        assertEquals("第12楼", text(top, R.id.item_user_message_tv_floor));
        assertEquals("评论12", text(top, R.id.item_user_message_tv_reply_content));
        assertEquals("更多1条回复", text(top, R.id.moreComementText));
        TextView preview = (TextView) ((ViewGroup) top.findViewById(R.id.replyMessageContainer)).getChildAt(0);
        assertTrue(preview.getText().toString(), preview.getText().toString().startsWith("楼主：回复15"));

        scrollToEnd(detail.listView);
        waitFor("page 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.lists.size() == 12;
            }
        });
        assertEquals(1, detail.lists.get(11).getFloor());
        scrollToEnd(detail.listView);
        waitFor("the end of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.listView.getFooterViewsCount() == 0;
            }
        });
        assertEquals(12, detail.lists.size());

        detail.listView.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, detail.commentDetailLayout.getVisibility());
        assertEquals("第12楼", detail.titleText.getText().toString());
        ListView overlay = (ListView) detail.commentDetailLayout.getChildAt(0);
        assertEquals(4, overlay.getAdapter().getCount());
        detail.finish();
        assertEquals(View.GONE, detail.commentDetailLayout.getVisibility());
        assertEquals("帖子201", detail.titleText.getText().toString());
        assertFalse(detail.isFinishing());
        detail.finish();
        assertTrue(detail.isFinishing());
    }
}
