package com.dalnobex.bengda.home;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalnobex.bengda.AppTestBase;
import com.dalnobex.bengda.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** What a finger does on the screens of issue 8's tests, and what an eye reads off them. */
public final class Screen {

    private Screen() {
    }

    /**
     * Starts the launcher as AppTestBase.startMain does, in touch mode as under a finger (lists
     * then keep no selection that pins them), with window focus, which sizes BaseActivity's
     * status-bar placeholder so the tabs get the screen's height.
     */
    public static ActivityController<MainActivity> startFocused() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return AppTestBase.startMain().windowFocusChanged(true);
    }

    /** count posts of user 1 in the area, titled 帖子1..帖子count (the later, the newer). */
    public static String posts(int count, int area) {
        StringBuilder posts = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            posts.append(i > 1 ? "," : "").append("{\"uid\":1,\"prefecture_id\":").append(area)
                    .append(",\"title\":\"帖子").append(i).append("\",\"content\":\"内容").append(i)
                    .append("\",\"ago\":").append(1000 - i).append("}");
        }
        return posts.toString();
    }

    /** A downward drag from the top of the view, as a finger pulls to refresh. */
    public static void pull(View view) {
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

    /** Flicks the list to its end and lets the scroll come to rest there. */
    public static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
        }
        AppTestBase.settle(50);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Flicks the list back to its top, header included. */
    public static void scrollToTop(AbsListView list) {
        for (int i = 0; i < 100 && list.canScrollList(-1); i++) {
            list.scrollListBy(-list.getHeight());
        }
        AppTestBase.settle(50);
    }

    /** Holds when the list's adapter has count rows. */
    public static Callable<Boolean> count(final AbsListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /** The texts of view id in each child of rows, joined by commas. */
    public static String names(ViewGroup rows, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) rows.getChildAt(i).findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** The first fragment of this class in the manager or its children's managers. */
    public static <T> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
