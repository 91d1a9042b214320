/*
 * A SwipeRefreshLayout with a refresh timeout and end-of-list loading for one AbsListView, both
 * set up by setOnRefreshCallBack. A swipe starts a Timer that posts message 1 to the handler after
 * time ms, 10 s by default; the handler then shows a timeout toast and stops the spinner. Calling
 * setRefreshing(false) before then removes message 1 and posts message 0, which cancels the timer.
 * The list's scroll listener enables swipe-to-refresh only while the first item is visible, passes
 * scroll events to an optional OnListScrollListener and asks for more data when scrolling stops
 * with the last item shown. This listener takes the place of any scroll listener the list already
 * had.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ReferLayout extends SwipeRefreshLayout {

    public interface OnRefreshCallBack {
        void onRefresh();

        void onLoadMore();
    }

    Context mContext;
    private OnListScrollListener mOnListScrollListener;

    Timer timer;
    public void setOnListScrollListener(OnListScrollListener onListScrollListener) {
        this.mOnListScrollListener = onListScrollListener;
    }
    
    public interface OnListScrollListener {
    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
    

    public ReferLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public ReferLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setOnRefreshCallBack(final OnRefreshCallBack callBack, AbsListView listView) {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A new swipe cancels the previous timer, so only one timeout is ever pending.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                // time is read when each swipe schedules its timer, so setTimeOut affects later
                // swipes only.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread, so the toast and the
                        // spinner change go through the handler to the thread that built this
                        // layout.
                        handler.sendEmptyMessage(1);
                    }
                }, time);
                if (callBack != null) {
                    callBack.onRefresh();
                }
            }
        });
        {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {

                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // This fires on every stop while the last item is visible, not only on
                            // the first time the end is reached.
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                if (callBack != null) {
                                    callBack.onLoadMore();
                                }
                            }
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only the index is checked, so a partly scrolled first item still counts as
                    // the top. In the middle of the list the layout is disabled, so pulling down
                    // scrolls the list instead of starting a refresh.
                    if (firstVisibleItem == 0) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                    if (ReferLayout.this.mOnListScrollListener != null) {
                        ReferLayout.this.mOnListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }

    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The toast says the data request timed out and asks the user to try again later.
                Toast.makeText(mContext, "获取数据超时,请稍后重试", Toast.LENGTH_LONG).show();
                // This goes through the overridden setRefreshing, which then posts message 0 to
                // cancel the timer.
                setRefreshing(false);
            } else {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
    };

    /**
     * The timeout in milliseconds: 10 × 1000 = 10000 ms, or 10 s.
     */
    long time = 10 * 1000;

    /**
     * 设置超时时间默认为10 * 1000 毫秒
     * 
     * @param timeOut 毫秒为单位
     */
    public void setTimeOut(long timeOut) {
        this.time = timeOut;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Calling setRefreshing(true) from code starts no timeout; only a swipe through the
        // listener schedules one.
        super.setRefreshing(refreshing);
        if (!refreshing) {
            // Stopping the refresh cancels the pending timeout, a queued one included. Callers
            // must call setRefreshing(false) when loading finishes, or the timeout toast appears.
            handler.removeMessages(1);
            // Message 0 reaches the else branch of handleMessage, which cancels the Timer on the
            // handler's thread.
            handler.sendEmptyMessage(0);
        }
    }
}
