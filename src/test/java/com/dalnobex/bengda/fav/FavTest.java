/*
 * A Robolectric test of the favourites screen reached from the user tab. A class-wide seed gives
 * one user 25 favourited posts. The test pages through them, refreshes, opens a post, removes one
 * by a posted event, and checks refreshes offline and after a logout done through the API. The
 * steps depend on order: each refresh check first waits for outstanding replies to land.
 */
package com.dalnobex.bengda.fav;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.detail.BdDetatilActivity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.entity.event.DeleteBengDaMessage;
import com.dalnobex.bengda.http.UserHttpManager;
import com.dalnobex.bengda.view.RefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        // Kept newest post first, so favourite order and post ids run opposite ways.
        StringBuilder favorites = new StringBuilder();
        // i runs from 25 down to 1 and only the first entry skips the comma, giving
        // [1,25],[1,24],...,[1,1].
        for (int i = 25; i >= 1; i--) {
            favorites.append(i < 25 ? "," : "").append("[1,").append(i).append("]");
        }
        server.loadSeed("{\"users\":[{\"uid\":1,\"phone\":\"13910000041\",\"nickname\":\"收藏家\"}],"
                + "\"areas\":[{\"id\":1,\"uid\":1,\"name\":\"圈子\",\"desc\":\"简介\"}],"
                + "\"posts\":[" + posts(1, 1, 25) + "],\"favorites\":[" + favorites + "]}");
    }

    @Test
    public void favourites() {
        MainActivity main = startMain().get();
        loginByPhone("13910000041");
        main.findViewById(R.id.main_tab_user).performClick();
        main.findViewById(R.id.fragment_user_menu_ll_collection).performClick();
        FavActivity fav = startNext(main, FavActivity.class);
        RefreshListView list = (RefreshListView) fav.findViewById(R.id.listView);
        // The newest favourite first, ten a page.
        waitFor("the first page", size(fav.lists, 10));
        assertEquals("帖子1", fav.lists.get(0).getTitle());
        scrollToEnd(list);
        waitFor("the second page", size(fav.lists, 20));
        scrollToEnd(list);
        // 25 favourites at ten a page load as 10, 20, then the last 5.
        waitFor("the last page", size(fav.lists, 25));
        assertEquals("帖子25", fav.lists.get(24).getTitle());
        // Replies still out would land on the refreshed list (a refresh doesn't cancel them).
        waitForReplies();
        scrollToTop(list);
        pull(list);
        waitForReplies();
        // A pull refresh replaces the list with the first page again.
        assertEquals(10, fav.lists.size());

        // Position 0 is the refresh header, so position 2 is the second favourite, post 2.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent post = shadowOf(fav).getNextStartedActivity();
        assertEquals(BdDetatilActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("帖子2", ((BengDaInfo) post.getSerializableExtra("bdInfo")).getTitle());

        // The detail screen announces a deleted post; it leaves the list.
        EventBus.getDefault().post(new DeleteBengDaMessage(fav.lists.get(0).getId()));
        // The event removes the row by id at once, with no reload.
        assertEquals(9, fav.lists.size());
        assertEquals("帖子2", fav.lists.get(0).getTitle());
        settle(100);
        // The row drawn for position 1 must also show post 2, so the adapter was told of the
        // change.
        assertEquals("帖子2", text(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.titleText)));

        // Offline, a refresh ends and its header folds away.
        ConnectivityManager net = (ConnectivityManager) fav.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        scrollToTop(list);
        pull(list);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A negative top padding on the header row means it folded away after the failed refresh.
        assertTrue(list.getChildAt(0).getPaddingTop() < 0);
        // Signed out elsewhere: the refused refresh empties the list.
        shadowOf(net).setActiveNetworkInfo(online);
        // The logout goes straight to the server, so the screen only learns of it when the next
        // refresh is refused.
        UserHttpManager.getInstance().logout(new Reply<Object>());
        waitForReplies();
        pull(list);
        waitForReplies();
        settle(100);
        assertNull(list.findViewById(R.id.titleText));
    }
}
