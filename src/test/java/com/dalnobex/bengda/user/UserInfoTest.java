/*
 * Seeds the test server with three users, their follows, one area with twelve posts and two
 * comments, then opens the profile of user 3301. It checks the header counts, the paged post list,
 * the comment tab and its rows, the taps that open the follow and fan lists, and that a later
 * lookup of another user gets that user's data. The post and comment fragments are taken from
 * activity.lists in tab order, and scrollToEnd drives the post list's loading of more posts the
 * way a drag would.
 */
package com.dalnobex.bengda.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.attention.AttentionActivity;
import com.dalnobex.bengda.attention.FansActivity;
import com.dalnobex.bengda.entity.UserData;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.http.httpinterface.AbstractHttpRepsonse;
import com.dalnobex.bengda.message.UserMessageRecyclerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends AppTestBase {

    /** Drags the list to its end and lets go, as a user does to load more. */
    private static void scrollToEnd(RecyclerView list) {
        scrollState(list, RecyclerView.SCROLL_STATE_DRAGGING);
        // 100000 pixels is far more than one page of rows spans, so the list comes to rest on its
        // last row.
        list.scrollBy(0, 100000);
        scrollState(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * setScrollState is not public on RecyclerView, so it is called by reflection; moving from
     * dragging to idle is what reaches the list's scroll listeners as onScrollStateChanged.
     */
    private static void scrollState(RecyclerView list, int state) {
        ReflectionHelpers.callInstanceMethod(RecyclerView.class, list, "setScrollState",
                ReflectionHelpers.ClassParameter.from(int.class, state));
    }

    @Test
    public void profileHeaderPagedPostsCommentsAndLinks() {
        startMain();
        // Each follows pair reads [follower, followed]: 3301 follows only 3302, while 3302 and
        // 3303 follow 3301, which gives the 1 and 2 asserted in the header.
        StringBuilder seed = new StringBuilder("{\"users\":[{\"uid\":3301,\"nickname\":\"小画家\",\"sign\":\"爱画画\","
                + "\"sign_times\":7},{\"uid\":3302,\"nickname\":\"路人\"},{\"uid\":3303,\"nickname\":\"粉丝\","
                + "\"avatar\":\"{media}seed/avatar2.png\"}],"
                + "\"follows\":[[3301,3302],[3302,3301],[3303,3301]],"
                + "\"areas\":[{\"id\":31,\"uid\":3301,\"name\":\"画室\",\"desc\":\"画\"}],\"posts\":[");
        for (int i = 1; i <= 12; i++) {
            // The posts get ids 3301 to 3312 and titles 画1 to 画12, all by 3301 in area 31.
            seed.append(i == 1 ? "" : ",").append("{\"id\":").append(3300 + i)
                    .append(",\"uid\":3301,\"prefecture_id\":31,\"title\":\"画").append(i).append("\",\"content\":\"图\"}");
        }
        String pic = pic("{media}seed/pic1.png", 240, 160);
        // Both comments are on post 3312: 3351 by 3302, who has no avatar, with four pictures, and
        // 3352 by 3303, who has one.
        seed.append("],\"comments\":[{\"id\":3351,\"postid\":3312,\"uid\":3302,\"content\":\"画得好\",\"pics\":["
                + pic + "," + pic + "," + pic + "," + pic + "]},{\"id\":3352,\"postid\":3312,\"uid\":3303,\"content\":\"好\"}]}");
        server.loadSeed(seed.toString());

        final UserInfoActivity activity = start(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserInfoActivity.class).putExtra(UserInfoActivity.EXTRA_UID, 3301));
        final UserBengDaFragment posts = (UserBengDaFragment) activity.lists.get(0);
        final UserCommentFragment comments = (UserCommentFragment) activity.lists.get(1);
        waitFor("the profile, the first posts and the comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ten of the twelve posts is the first page; the scrolling below fetches the other
                // two.
                return activity.userInfo != null && posts.lists.size() == 10 && comments.lists.size() == 2;
            }
        });
        assertEquals("小画家", text(activity.findViewById(R.id.fragment_user_tv_username)));
        assertEquals("爱画画", text(activity.findViewById(R.id.fragment_user_tv_sign)));
        assertEquals("7", text(activity.findViewById(R.id.fragment_user_tv_check_in)));
        assertEquals("1", text(activity.findViewById(R.id.fragment_user_tv_attention)));
        assertEquals("2", text(activity.findViewById(R.id.fragment_user_tv_fans)));
        // Posts come in descending id order, so row 0 is post 3312 and the oldest, 画1, ends the
        // second page.
        assertEquals("画12", posts.lists.get(0).getTitle());
        // Each post row spans the full width of the list.
        assertEquals(posts.listView.getWidth(), posts.listView.getChildAt(0).getWidth());

        // A second stop at the end before the page comes asks for it only once.
        scrollToEnd(posts.listView);
        scrollToEnd(posts.listView);
        waitForReplies();
        // 12 is the 10 of the first page plus the 2 left over.
        assertEquals(12, posts.lists.size());
        assertEquals("画1", posts.lists.get(11).getTitle());

        // This tap switches the pager to tab 1, the comments fragment.
        activity.findViewById(R.id.systemMessageLayout).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Index 1 holding 3351 means index 0 is 3352, by 3303, who has an avatar.
        assertEquals("画得好", comments.lists.get(1).getContent().getContent());
        // A row of a comment by a user without avatar, drawn in a recycled row, drops the avatar.
        UserMessageRecyclerAdapter.UserMessageViewHolder row = comments.adapter.createViewHolder(comments.listView, 0);
        // Binding position 0 loads 3303's avatar, and the wait ends once the image is no longer
        // the image_loading placeholder.
        comments.adapter.bindViewHolder(row, 0);
        final ImageView head = (ImageView) row.itemView.findViewById(R.id.item_user_message_riv_head);
        waitFor("the avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.image_loading;
            }
        });
        // Rebinding the same holder to 3302, who has no avatar, must put the placeholder back
        // instead of leaving 3303's image.
        comments.adapter.bindViewHolder(row, 1);
        assertEquals(R.drawable.image_loading, shadowOf(head.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.fragment_user_ll_attention).performClick();
        // getNextStartedActivity returns the intent the shadow recorded for the tap, which must
        // carry uid 3301.
        Intent follows = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(3301, follows.getIntExtra(AttentionActivity.INTENT_KEY_UID, 0));
        activity.findViewById(R.id.fragment_user_ll_fans).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(3301, fans.getIntExtra(FansActivity.INTENT_KEY_UID, 0));

        // Another user's info does not come first as this one's stored copy.
        final List<String> names = new ArrayList<>();
        UserHttpManager.getInstance().getUserInfo(3302, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // onSucces can also be called with a cached copy, marked by isCache. The list
                // holds exactly [路人] only if 3301's stored info, 小画家, is not delivered first.
                names.add(((UserData) response).getD().getNickname());
            }
        });
        waitFor("the other user's info", size(names, 1));
        assertEquals("[路人]", names.toString());
    }
}
