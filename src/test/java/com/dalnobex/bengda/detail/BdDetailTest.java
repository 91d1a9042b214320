/*
 * Robolectric tests of the post detail screen. Each test seeds a post on the test server, logs in,
 * opens the post and drives its views. They cover the header built from the post item, the paged
 * comment list with reply previews and its overlay, liking and following from the header,
 * favouriting from the bottom bar, and deleting one's own post from the menu. Server state is read
 * back by reopening the post or by querying the API, which shows each UI action reached the server
 * and was not only drawn.
 */
package com.dalnobex.bengda.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.entity.ImagePath;
import com.dalnobex.bengda.entity.UserInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BdDetailTest extends AppTestBase {

    /** Header from post/item, comments by floor in pages with reply previews, a comment's overlay. */
    @Test
    public void postDetailWithPagedComments() {
        loginByPhone("13920000101");
        // Fifteen comments: floors 1 to 12 are top-level, while floors 13 to 15 pass 12 as the
        // third argument and hang under floor 12. So the header counts 15 but the list only ever
        // holds 12 rows.
        String[] comments = new String[15];
        for (int n = 1; n <= 12; n++) {
            comments[n - 1] = comment(201, n, 0, "评论" + n);
        }
        for (int n = 13; n <= 15; n++) {
            comments[n - 1] = comment(201, n, 12, "回复" + n);
        }
        seedPost(900, 201, new String[0], comments);
        final BdDetatilActivity detail = openPost(201);

        assertEquals("帖子201", text(detail.headView.findViewById(R.id.titleText)));
        assertEquals("已有15条回复", text(detail.commentNumText));
        // The post is seeded under author 900, not the logged-in user, so the owner menu stays
        // hidden and the follow button shows; deleteOwnPost checks the reverse.
        assertEquals(View.GONE, detail.menuBtn.getVisibility());
        assertEquals(View.VISIBLE, detail.headView.findViewById(R.id.attentionBtn).getVisibility());
        // Ten comments a page, newest floor first; replies never take a row of their own.
        assertEquals(10, detail.lists.size());
        // Adapter position 0 is taken by the header view, so position 1 is the first comment,
        // floor 12.
        View top = detail.listView.getAdapter().getView(1, null, detail.listView);
        assertEquals("第12楼", text(top.findViewById(R.id.item_user_message_tv_floor)));
        assertEquals("评论12", text(top.findViewById(R.id.item_user_message_tv_reply_content)));
        // Floor 12 has three replies; the count text reports the one left over after the previews
        // shown in its container.
        assertEquals("更多1条回复", text(top.findViewById(R.id.moreComementText)));
        TextView preview = (TextView) ((ViewGroup) top.findViewById(R.id.replyMessageContainer)).getChildAt(0);
        assertTrue(text(preview), text(preview).startsWith("楼主：回复15"));

        // The first scroll loads floors 2 and 1. The second finds nothing more and the list's
        // footer is removed, which is the sign that paging has ended.
        scrollToEnd(detail.listView);
        waitFor("page 2", size(detail.lists, 12));
        assertEquals(1, detail.lists.get(11).getFloor());
        scrollToEnd(detail.listView);
        waitFor("the end of the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.listView.getFooterViewsCount() == 0;
            }
        });
        assertEquals(12, detail.lists.size());

        // Tapping a comment opens its overlay in place and retitles the screen with the floor; the
        // overlay's four rows are one more than the comment's three replies.
        detail.listView.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, detail.commentDetailLayout.getVisibility());
        assertEquals("第12楼", text(detail.titleText));
        ListView overlay = (ListView) detail.commentDetailLayout.getChildAt(0);
        assertEquals(4, overlay.getAdapter().getCount());
        // The first finish only closes the overlay and restores the post title; only the second
        // one really finishes the activity.
        detail.finish();
        assertEquals(View.GONE, detail.commentDetailLayout.getVisibility());
        assertEquals("帖子201", text(detail.titleText));
        assertFalse(detail.isFinishing());
        detail.finish();
        assertTrue(detail.isFinishing());
    }

    /** Like the post and follow its author from the header (BengDaViewHolder); a video keeps its type. */
    @Test
    public void likeAndFollowFromHeader() throws Exception {
        loginByPhone("13920000102");
        // The picture's type 2 must come through as ImagePath.VEDIO and not be turned into a still
        // image.
        seedPost(900, 202, new String[]{"{\"url\":\"{media}seed/pic1.png\",\"width\":240,\"height\":160,\"type\":2}"});
        BdDetatilActivity detail = openPost(202);
        assertEquals(ImagePath.VEDIO, detail.bengDaInfo.getPics().get(0).getType());
        final View header = detail.headView;
        // The seeded like count starts at 3; a second tap is refused by toast and leaves the count
        // at 4.
        assertEquals("3", text(header.findViewById(R.id.parseNumText)));
        header.findViewById(R.id.parseLayout).performClick();
        waitForToast("点赞成功");
        assertEquals("4", text(header.findViewById(R.id.parseNumText)));
        header.findViewById(R.id.parseLayout).performClick();
        waitForToast("已经赞过了");
        assertEquals("4", text(header.findViewById(R.id.parseNumText)));

        final TextView follow = (TextView) header.findViewById(R.id.attentionBtn);
        assertEquals("关注", text(follow));
        follow.performClick();
        waitForText(follow, "已关注");
        // Following is checked against the author's fans count on the server, not only the button
        // text.
        assertTrue(apiReply("?c=user&a=getInfo&uid=900").contains("\"fans_num\":1"));
        follow.performClick();
        waitForText(follow, "关注");
        assertTrue(apiReply("?c=user&a=getInfo&uid=900").contains("\"fans_num\":0"));
    }

    /** Favourite and unfavourite the post (favBtn); the icon follows. */
    @Test
    public void favouriteAndUnfavourite() {
        loginByPhone("13920000103");
        seedPost(900, 203, new String[0]);
        BdDetatilActivity detail = openPost(203);
        assertAtBottom((View) detail.favBtn.getParent());
        // The resource id behind the drawable shows which icon is set: the plain one before and
        // after, the filled one while favourited.
        assertEquals(R.drawable.fav_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        detail.favBtn.performClick();
        waitForToast("收藏成功");
        assertEquals(R.drawable.fav_true_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        // Opening the post anew reads isFav from the server, proving the toggle was stored.
        assertEquals(1, openPost(203).bengDaInfo.getIsFav());
        detail.favBtn.performClick();
        waitForToast("取消收藏成功");
        assertEquals(R.drawable.fav_icon, shadowOf(detail.favImageView.getDrawable()).getCreatedFromResId());
        assertEquals(0, openPost(203).bengDaInfo.getIsFav());
    }

    /** Delete one's own post from the menu; it leaves the open area list and the server. */
    @Test
    public void deleteOwnPost() throws Exception {
        UserInfo me = loginByPhone("13920000104");
        // Seeded under the logged-in user's own uid, so the owner menu shows.
        seedPost(me.getUid(), 204, new String[0]);
        // An area screen is kept open so the test can see the deletion reach a screen other than
        // the detail one.
        AreaInfoActivity areaScreen = openArea(204, "专区204");
        final ListView areaPosts = (ListView) areaScreen.findViewById(R.id.listView);
        waitFor("the area's post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header rows are counted apart, so this waits for exactly one post row.
                return areaPosts.getAdapter().getCount() == areaPosts.getHeaderViewsCount() + 1;
            }
        });

        final BdDetatilActivity detail = openPost(204);
        assertEquals(View.VISIBLE, detail.menuBtn.getVisibility());
        // The menu opens as a pop-up window, and its first item deletes the post.
        detail.menuBtn.performClick();
        ((ListView) windowView(R.id.screenMenuList)).performItemClick(null, 0, 0);
        waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        // After the deletion the area list holds only its headers, without the test reloading it.
        assertEquals(areaPosts.getHeaderViewsCount(), areaPosts.getAdapter().getCount());
        assertTrue(apiReply("?c=post&a=item&postid=204").contains("帖子不存在"));
    }
}
