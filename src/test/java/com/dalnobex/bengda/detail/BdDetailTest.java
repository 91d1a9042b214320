package com.dalnobex.bengda.detail;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.entity.UserInfo;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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

    /** Scrolls the comment list to its last row, where the next page is asked for. */
    private static void scrollToEnd(RefreshListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

        assertEquals("帖子201", text(detail.headView, R.id.titleText));
        assertEquals("已有15条回复", detail.commentNumText.getText().toString());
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

    /** J21: like the post and follow its author from the header (BengDaViewHolder). */
    @Test
    public void likeAndFollowFromHeader() throws Exception {
        loginByPhone("13920000102");
        seedPost(900, 202, new String[0]);
        BdDetatilActivity detail = openPost(202);
        final View header = detail.headView;
        assertEquals("3", text(header, R.id.parseNumText));
        header.findViewById(R.id.parseLayout).performClick();
        toast("点赞成功");
        assertEquals("4", text(header, R.id.parseNumText));
        header.findViewById(R.id.parseLayout).performClick();
        toast("已经赞过了");
        assertEquals("4", text(header, R.id.parseNumText));

        final TextView follow = (TextView) header.findViewById(R.id.attentionBtn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor("following", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });
        assertTrue(new String(fetch(server.getApiUrl() + "?c=user&a=getInfo&uid=900"), "UTF-8").contains("\"fans_num\":1"));
        follow.performClick();
        waitFor("unfollowing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "关注".equals(follow.getText().toString());
            }
        });
        assertTrue(new String(fetch(server.getApiUrl() + "?c=user&a=getInfo&uid=900"), "UTF-8").contains("\"fans_num\":0"));
    }

    /** J23: favourite and unfavourite the post (favBtn); the icon follows. */
    @Test
    public void favouriteAndUnfavourite() {
        loginByPhone("13920000103");
        seedPost(900, 203, new String[0]);
        BdDetatilActivity detail = openPost(203);
        assertEquals(R.drawable.fav_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        detail.favBtn.performClick();
        toast("收藏成功");
        assertEquals(R.drawable.fav_true_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        assertEquals(1, openPost(203).bengDaInfo.getIsFav());
        detail.favBtn.performClick();
        toast("取消收藏成功");
        assertEquals(R.drawable.fav_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        assertEquals(0, openPost(203).bengDaInfo.getIsFav());
    }

    /** J24: delete one's own post from the menu; it leaves the open area list and the server. */
    @Test
    public void deleteOwnPost() throws Exception {
        UserInfo me = loginByPhone("13920000104");
        seedPost(me.getUid(), 204, new String[0]);
        AreaInfo area = new AreaInfo();
        area.setId(204);
        area.setName("专区204");
        AreaInfoActivity areaScreen = Robolectric.buildActivity(AreaInfoActivity.class,
                new Intent().putExtra(AreaInfoActivity.AREA_INFO, area)).setup().get();
        final ListView areaPosts = (ListView) areaScreen.findViewById(R.id.listView);
        waitFor("the area's post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return areaPosts.getAdapter().getCount() == areaPosts.getHeaderViewsCount() + 1;
            }
        });

        final BdDetatilActivity detail = openPost(204);
        assertEquals(View.VISIBLE, detail.menuBtn.getVisibility());
        detail.menuBtn.performClick();
        ((ListView) windowView(R.id.screenMenuList)).performItemClick(null, 0, 0);
        toast("删除成功");
        assertTrue(detail.isFinishing());
        assertEquals(areaPosts.getHeaderViewsCount(), areaPosts.getAdapter().getCount());
        assertTrue(new String(fetch(server.getApiUrl() + "?c=post&a=item&postid=204"), "UTF-8").contains("帖子不存在"));
    }
}
