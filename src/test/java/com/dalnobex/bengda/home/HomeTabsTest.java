/*
 * Drives the home screen's attention and recommend tabs in Robolectric against a seeded server
 * holding four users, three follow pairs, twelve areas and twenty-five posts. Each test starts
 * MainActivity through the shared base and clicks views by id. It waits with waitFor or
 * waitForReplies before asserting on the rendered rows, the RecommFragment's list or the intents
 * the activity starts. The follow and the join in attentionPage are made by a user logged in by
 * phone after the activity is up.
 */
package com.dalnobex.bengda.home;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;
import com.dalnobex.bengda.R;
import com.dalnobex.bengda.area.AreaInfoActivity;
import com.dalnobex.bengda.detail.BdDetatilActivity;
import com.dalnobex.bengda.entity.BengDaInfo;
import com.dalnobex.bengda.send.AreaInfo;
import com.dalnobex.bengda.user.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        // Loaded once for the class. The counts set the remainders checked below: 4 users in
        // threes give 3 and then 1, 12 areas in tens give 10 and then 2, and 25 posts in pages of
        // 10 give 10, 10 and 5.
        server.loadSeed("{\"users\":[{\"uid\":1,\"nickname\":\"甲\"},{\"uid\":2,\"nickname\":\"乙\"},"
                + "{\"uid\":3,\"nickname\":\"丙\"},{\"uid\":4,\"nickname\":\"丁\"}],"
                + "\"follows\":[[2,1],[3,1],[3,2]],\"areas\":[" + areas(12) + "],\"posts\":[" + posts(1, 1, 25) + "]}");
    }

    @Test
    public void attentionPage() {
        final MainActivity main = startMain().get();
        loginByPhone("13910000001");
        final ViewGroup users = (ViewGroup) main.findViewById(R.id.attentionParent);
        final ViewGroup areas = (ViewGroup) main.findViewById(R.id.areaParentLayout);
        // The page as loaded before the login is in; a pull reloads it (a stored copy at once, then
        // the server's reply).
        waitForReplies();
        // Emptying the user row first means that the names read after the pull come only from the
        // refreshed page, not from rows left by the earlier load.
        users.removeAllViews();
        pull(main.findViewById(R.id.refreshScrollView));
        waitForReplies();
        // Users not followed yet, most fans first, in batches of 3; areas in batches of 10.
        assertEquals("甲,乙,丙", names(users, R.id.userName));
        assertEquals(10, areas.getChildCount());
        // Switching walks the batches and wraps around. The users show 甲,乙,丙, then 丁 alone, and a
        // second switch returns to the first three; the areas show 10, then 圈子11,圈子12, then 10
        // again.
        main.findViewById(R.id.switchAttentionBtn).performClick();
        assertEquals("丁", names(users, R.id.userName));
        main.findViewById(R.id.switchBtn).performClick();
        assertEquals("圈子11,圈子12", names(areas, R.id.areaName));
        main.findViewById(R.id.switchAttentionBtn).performClick();
        main.findViewById(R.id.switchBtn).performClick();
        assertEquals("甲,乙,丙", names(users, R.id.userName));
        assertEquals(10, areas.getChildCount());

        // Follows the second suggested user (乙) and joins the first area (圈子1). The button texts
        // turn to 已关注 and 已加入 only once both server replies are handled, so the wait checks both.
        final TextView follow = (TextView) users.getChildAt(1).findViewById(R.id.attentionBtn);
        follow.performClick();
        final TextView join = (TextView) areas.getChildAt(0).findViewById(R.id.joinBtn);
        join.performClick();
        waitFor("follow and join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(text(follow)) && "已加入".equals(text(join));
            }
        });

        // Tapping the first head opens that user's profile with uid 1 in extraUid. Tapping area
        // row 1 passes its AreaInfo as a Serializable extra.
        users.getChildAt(0).findViewById(R.id.userHead).performClick();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(1, user.getIntExtra("extraUid", 0));
        areas.getChildAt(1).performClick();
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaInfoActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("圈子2", ((AreaInfo) area.getSerializableExtra("areaInfo")).getName());

        // A refresh drops the followed user and the joined area from the suggestions.
        pull(main.findViewById(R.id.refreshScrollView));
        // The wait is on the exact list, because the refresh arrives later. 乙 is now followed and
        // drops out, so 丁 moves up into the first batch of three.
        waitFor("the refreshed page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(users, R.id.userName).equals("甲,丙,丁");
            }
        });
        // 圈子1 was joined, so the area batch now begins at 圈子2; only that prefix is checked.
        assertTrue(names(areas, R.id.areaName).startsWith("圈子2,"));
    }

    @Test
    public void recommendFeed() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.recommRadioBtn).performClick();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        // The feed is newest first and grows 10, 20, then 25 as each scroll to the end asks for
        // the next page. So index 0 is 帖子25 and index 19 is 帖子6 (25 − 19).
        waitFor("the first page", count(list, 10));
        RecommFragment recomm = fragment(main.getSupportFragmentManager(), RecommFragment.class);
        assertEquals("帖子25", recomm.lists.get(0).getTitle());
        scrollToEnd(list);
        waitFor("the second page", count(list, 20));
        assertEquals("帖子6", recomm.lists.get(19).getTitle());
        scrollToEnd(list);
        waitFor("the last page", count(list, 25));
        // Returning to the top before pulling referLayout lets the refresh start; after it the
        // adapter holds only the first page of 10 instead of all 25.
        scrollToTop(list);
        pull(main.findViewById(R.id.referLayout));
        // The stored first page shows at once; the server's reply follows.
        waitForReplies();
        assertEquals(10, list.getAdapter().getCount());

        // Position 1 is the second newest post, 帖子24, and its BengDaInfo reaches the detail screen
        // under bdInfo.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(BdDetatilActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("帖子24", ((BengDaInfo) post.getSerializableExtra("bdInfo")).getTitle());
    }

    @Test
    public void recommendShowsStoredFirstPageAtOnce() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.recommRadioBtn).performClick();
        waitFor("the first page", count((ListView) main.findViewById(R.id.listView), 10));
        // A new feed draws the stored copy of page 1 before any reply comes in.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.recommRadioBtn).performClick();
        assertEquals(10, fragment(again.getSupportFragmentManager(), RecommFragment.class).lists.size());
    }
}
