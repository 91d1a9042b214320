package com.dalnobex.bengda.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabsTest extends AppTestBase {

    @BeforeClass
    public static void seed() {
        StringBuilder areas = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            areas.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"uid\":1,\"name\":\"圈子")
                    .append(i).append("\",\"desc\":\"简介").append(i).append("\",\"cover\":\"\"}");
        }
        server.loadSeed("{\"users\":[{\"uid\":1,\"nickname\":\"甲\"},{\"uid\":2,\"nickname\":\"乙\"},"
                + "{\"uid\":3,\"nickname\":\"丙\"},{\"uid\":4,\"nickname\":\"丁\"}],"
                + "\"follows\":[[2,1],[3,1],[3,2]],\"areas\":[" + areas + "],\"posts\":[" + posts(25, 1) + "]}");
    }

    /** count posts of user 1 in area 1, titled 帖子1..帖子count (the later, the newer). */
    static String posts(int count, int area) {
        StringBuilder posts = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            posts.append(i > 1 ? "," : "").append("{\"uid\":1,\"prefecture_id\":").append(area)
                    .append(",\"title\":\"帖子").append(i).append("\",\"content\":\"内容").append(i)
                    .append("\",\"ago\":").append(1000 - i).append("}");
        }
        return posts.toString();
    }

    /** Scrolls the list to its last row and lets the scroll come to rest there. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        settle(100);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static Callable<Boolean> count(final AbsListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /** The first fragment of this class in the manager or its children's managers. */
    static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A downward drag from the top of the view, as a finger pulls to refresh. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
        if (view instanceof SwipeRefreshLayout) {
            // The spinner now shows; its animation (not drawn here) ends in the refresh listener.
            assertTrue(((SwipeRefreshLayout) view).isRefreshing());
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
        }
    }

    static String names(ViewGroup rows, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) rows.getChildAt(i).findViewById(id)).getText());
        }
        return sb.toString();
    }

    @Test
    public void attentionPage() {
        final MainActivity main = startMain().get();
        loginByPhone("13910000001");
        final ViewGroup users = (ViewGroup) main.findViewById(R.id.attentionParent);
        final ViewGroup areas = (ViewGroup) main.findViewById(R.id.areaParentLayout);
        users.removeAllViews();
        pull(main.findViewById(R.id.refreshScrollView));
        waitFor("the attention page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getChildCount() > 0;
            }
        });
        // Users not followed yet, most fans first, in batches of 3; areas in batches of 10.
        assertEquals("甲,乙,丙", names(users, R.id.userName));
        assertEquals(10, areas.getChildCount());
        main.findViewById(R.id.switchAttentionBtn).performClick();
        assertEquals("丁", names(users, R.id.userName));
        main.findViewById(R.id.switchBtn).performClick();
        assertEquals("圈子11,圈子12", names(areas, R.id.areaName));
        main.findViewById(R.id.switchAttentionBtn).performClick();
        main.findViewById(R.id.switchBtn).performClick();
        assertEquals("甲,乙,丙", names(users, R.id.userName));
        assertEquals(10, areas.getChildCount());

        final TextView follow = (TextView) users.getChildAt(1).findViewById(R.id.attentionBtn);
        follow.performClick();
        final TextView join = (TextView) areas.getChildAt(0).findViewById(R.id.joinBtn);
        join.performClick();
        waitFor("follow and join", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString()) && "已加入".equals(join.getText().toString());
            }
        });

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
        waitFor("the refreshed page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(users, R.id.userName).equals("甲,丙,丁");
            }
        });
        assertTrue(names(areas, R.id.areaName).startsWith("圈子2,"));
    }

    @Test
    public void recommendFeed() {
        MainActivity main = startMain().get();
        ((View) main.findViewById(R.id.recommRadioBtn)).performClick();
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitFor("the first page", count(list, 10));
        RecommFragment recomm = fragment(main.getSupportFragmentManager(), RecommFragment.class);
        assertEquals("帖子25", recomm.lists.get(0).getTitle());
        scrollToEnd(list);
        waitFor("the second page", count(list, 20));
        assertEquals("帖子6", recomm.lists.get(19).getTitle());
        scrollToEnd(list);
        waitFor("the last page", count(list, 25));
        list.setSelection(0);
        settle(100);
        pull(main.findViewById(R.id.referLayout));
        waitFor("the refresh", count(list, 10));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(BdDetatilActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("帖子24", ((BengDaInfo) post.getSerializableExtra("bdInfo")).getTitle());
    }
}
