/*
 * Seeds the mock server with two users, one post, fifteen replies to that post and twenty-five
 * announcements, then drives a logged-in user's message screen through both of its tabs. Opening
 * each tab should clear that tab's unread count. Each list should load a first page, then more
 * rows when scrolled to the end. After the post is deleted, a pull-to-refresh should leave the
 * replies list with no reply rows.
 */
package com.dalnobex.bengda.message;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.config.BdConfig;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.services.AppPushHelper;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MessageTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        StringBuilder comments = new StringBuilder(), announcements = new StringBuilder();
        // Builds fifteen replies from uid 2 on post 1, with contents 回复1 to 回复15, each 60 seconds
        // old; the comma is left off before the first entry so the array stays valid JSON.
        for (int i = 1; i <= 15; i++) {
            comments.append(i > 1 ? "," : "").append("{\"postid\":1,\"uid\":2,\"content\":\"回复").append(i)
                    .append("\",\"ago\":60}");
        }
        // Ids 11 to 35 give 25 announcements: id 11 gets type 2 and every other id gets type 1.
        // The time is in seconds, 7200 before now, which is what makes the row read "2小时前" later.
        for (int i = 11; i <= 35; i++) {
            announcements.append(i > 11 ? "," : "").append("{\"id\":").append(i).append(",\"type\":").append(i == 11 ? 2 : 1).append(",\"time\":")
                    .append(System.currentTimeMillis() / 1000 - 7200).append(",\"content\":{\"title\":\"公告")
                    .append(i).append("\",\"content\":\"正文\"}}");
        }
        // User 1 owns the phone that logs in and the post; user 2 only writes the replies.
        server.loadSeed("{\"users\":[{\"uid\":1,\"phone\":\"13910000051\",\"nickname\":\"楼主\"},"
                + "{\"uid\":2,\"nickname\":\"路人\"}],\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"圈子\",\"desc\":\"简介\"}],"
                + "\"posts\":[{\"id\":1,\"uid\":1,\"prefecture_id\":1,\"title\":\"我的帖子\",\"content\":\"内容\"}],"
                + "\"comments\":[" + comments + "],\"announcements\":[" + announcements + "]}");
    }

    /**
     * Condition for waitFor that compares the adapter wrapped by the list's HeaderViewListAdapter,
     * so header and footer views are left out of the count.
     */
    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
            }
        };
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, so
     * the row must be laid out and on screen when this is called.
     */
    static String text(ListView list, int position, int id) {
        return text(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id));
    }

    @Test
    public void messages() {
        MainActivity main = startMain().get();
        loginByPhone("13910000051");
        // Both unread counts are set before the screen opens, so the test can see the shown tab
        // clear its own count and leave the other one alone.
        BdConfig.setIntByKey("comm_num", 3);
        BdConfig.setIntByKey("system_num", 2);
        main.findViewById(R.id.main_tab_user).performClick();
        main.findViewById(R.id.fragment_user_menu_ll_message).performClick();
        MessageActivity activity = startNext(main, MessageActivity.class);
        // The replies tab shows first and its count is cleared; the system count still shows.
        assertEquals(0, AppPushHelper.getPushNum("comm_num"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgStatusView).getVisibility());

        ListView replies = (ListView) activity.findViewById(R.id.fragment_user_message_rlv_main);
        // The first page holds ten of the fifteen replies; "回复15" at position 1 shows they come
        // newest first.
        waitFor("the replies", rows(replies, 10));
        // Lets layout run so the list has child views for text() to read.
        settle(100);
        assertEquals("回复15", text(replies, 1, R.id.item_user_message_tv_reply_content));
        scrollToEnd(replies);
        // Scrolling to the end loads the remaining five replies: 10 + 5 = 15.
        waitFor("more replies", rows(replies, 15));

        activity.findViewById(R.id.systemMessageLayout).performClick();
        // The system tab is page index 1 of the pager.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(0, AppPushHelper.getPushNum("system_num"));
        // With both counts now zero, the status marker is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.msgStatusView).getVisibility());
        ListView system = (ListView) activity.findViewById(R.id.fragment_system_message_rlv_main);
        waitFor("the system messages", rows(system, 20));
        settle(100);
        assertEquals("公告35", text(system, 1, R.id.item_system_message_tv_title));
        assertEquals("2小时前", text(system, 1, R.id.item_system_message_tv_time));
        scrollToEnd(system);
        // The next page raises the wrapped adapter to 28 rows.
        waitFor("more system messages", rows(system, 28));
        settle(100);
        // The list's own count includes two extra views around the 28 data rows.
        assertEquals(28 + 2, system.getCount());
        // A message of another type shows blank, also in a row that showed one before.
        ListAdapter rows = ((HeaderViewListAdapter) system.getAdapter()).getWrappedAdapter();
        // Row 0's view is passed as convertView for row 24, so a recycled row that already had a
        // title set must come back with its title cleared.
        View row = rows.getView(24, rows.getView(0, null, system), system);
        assertEquals("", text(row.findViewById(R.id.item_system_message_tv_title)));

        // Every reply was to a post now deleted: a refresh empties the list.
        UserHttpManager.getInstance().deleteBengDa(1, new Reply<Object>());
        // Waits for the delete request's reply before going back to the replies tab.
        waitForReplies();
        activity.findViewById(R.id.userMessageLayout).performClick();
        // A pull only refreshes from the top of the list.
        scrollToTop(replies);
        pull(replies);
        waitForReplies();
        settle(100);
        // No row with the reply-content view remains after the refresh.
        assertNull(replies.findViewById(R.id.item_user_message_tv_reply_content));
    }
}
