/*
 * A ListView with a pull-to-refresh header and a load-more footer that reports both through
 * OnRefreshListener. onTouchEvent moves the header through the DONE, PULL, RELEASE and REFRESHING
 * states by changing the header's top padding. The host ends a refresh with onRefreshComplete or
 * onRefreshFail. Scroll callbacks show the footer and call onLeadMore when the last data row is
 * visible, and the host ends that with onLeadMoreComplete. removeHeaderView and removeFooterView
 * turn either feature off for good.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnobex.bengda.tools.BitmapCondense;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is the one header view
 * it adds itself, so data rows start at position 1 until removeHeaderView() drops it.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh fires when a pull is released past the threshold. onLeadMore fires when the last
     * data row comes into view, but never while a refresh is running.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLeadMore();
    }

    /**
     * The header states are: DONE (hidden), PULL (pulled less than headerHeight), RELEASE (pulled
     * at least headerHeight) and REFRESHING (held open until the host ends it).
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与头部露出距离的比例 */
    private static final float RATIO = 2f;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * The natural header height, measured once. It is both the padding that hides the header and
     * the pull distance needed to reach RELEASE.
     */
    private int headerHeight;
    private LinearLayout footerView;
    /**
     * The row inside the footer wrapper; hiding it collapses the footer while keeping it in the
     * list.
     */
    private View footerContent;

    private boolean hasHeader = true;
    private boolean hasFooter = true;
    /**
     * Stops onLeadMore from firing again until onLeadMoreComplete or removeFooterView clears it.
     */
    private boolean loadingMore;
    /**
     * True while this view owns the gesture and is moving the header.
     */
    private boolean pulling;
    /**
     * True once a gesture is being tracked from the top of the list; startY is captured at that
     * moment.
     */
    private boolean recording;
    private float startY;
    private int state = DONE;
    /**
     * The last scroll state, which onScroll uses to ignore scrolls the user did not start.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is an unpadded wrapper whose top padding runs from -headerHeight (hidden) to
        // 0 (fully shown), so its height never goes below 0.
        LinearLayout headerRow = createRow(context);
        // Child order follows createRow: the progress bar is child 0 and the text is child 1.
        headerText = (TextView) headerRow.getChildAt(1);
        headerProgress = (ProgressBar) headerRow.getChildAt(0);
        // Safe before headerView exists, because setState touches only the row's children; here it
        // sets the initial text.
        setState(DONE);
        headerView = new LinearLayout(context);
        headerView.addView(headerRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured with no constraint so the height is known before the list lays anything out.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        // Added as a non-selectable header, so it takes position 0 and taps on it are ignored.
        addHeaderView(headerView, null, false);

        LinearLayout footerRow = createRow(context);
        ((TextView) footerRow.getChildAt(1)).setText("加载中...");
        footerContent = footerRow;
        footerContent.setVisibility(View.GONE);
        footerView = new LinearLayout(context);
        footerView.addView(footerRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    private LinearLayout createRow(Context context) {
        int padding = BitmapCondense.DIPtoPX(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        row.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        row.addView(textView);
        return row;
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    private void setHeaderTop(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    private void setState(int newState) {
        state = newState;
        headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == RELEASE) {
            headerText.setText("松开刷新");
        } else if (state == REFRESHING) {
            headerText.setText("正在刷新...");
        } else {
            headerText.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hasHeader && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recording = getFirstVisiblePosition() == 0;
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!recording && getFirstVisiblePosition() == 0) {
                        recording = true;
                        startY = ev.getY();
                    }
                    if (recording) {
                        // Dividing by RATIO makes the header move at half the finger's speed. A
                        // 200px drag with headerHeight 100 gives offset 100, which reaches RELEASE
                        // with a top padding of 0.
                        int offset = (int) ((ev.getY() - startY) / RATIO);
                        if (offset > 0 && getFirstVisiblePosition() == 0) {
                            if (!pulling) {
                                // The list stops tracking this gesture, so no click or long press
                                // fires for the row under the finger.
                                pulling = true;
                                MotionEvent cancel = MotionEvent.obtain(ev);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                super.onTouchEvent(cancel);
                                cancel.recycle();
                            }
                            setState(offset >= headerHeight ? RELEASE : PULL);
                            setHeaderTop(offset - headerHeight);
                            // Keeps position 0 pinned at the top so the growing header does not
                            // scroll the list.
                            setSelection(0);
                            // Consuming the move stops the list from scrolling while the header is
                            // being dragged.
                            return true;
                        } else if (pulling) {
                            pulling = false;
                            setState(DONE);
                            setHeaderTop(-headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    recording = false;
                    if (pulling) {
                        pulling = false;
                        if (state == RELEASE) {
                            setState(REFRESHING);
                            setHeaderTop(0);
                            if (mOnRefreshListener != null) {
                                mOnRefreshListener.onRefresh();
                            }
                        } else {
                            setState(DONE);
                            setHeaderTop(-headerHeight);
                        }
                        // The release that ends a pull is consumed so the list does not treat it
                        // as a tap.
                        return true;
                    }
                    break;
            }
        }
        // Touches also arrive here while REFRESHING, so the list scrolls normally during a
        // refresh.
        return super.onTouchEvent(ev);
    }

    public void onRefreshComplete() {
        setState(DONE);
        setHeaderTop(-headerHeight);
    }

    /** 刷新失败时短暂显示提示再收起头部 */
    public void onRefreshFail() {
        setState(DONE);
        // Replaces the DONE text set just above while the header is still open.
        headerText.setText("刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the collapse if a new pull began during the 800 ms, so that pull is not
                // cut short.
                if (state == DONE) {
                    onRefreshComplete();
                }
            }
        }, 800);
    }

    public void onLeadMoreComplete() {
        loadingMore = false;
        footerContent.setVisibility(View.GONE);
    }

    /** 移除下拉刷新的头部，之后不再下拉刷新 */
    public void removeHeaderView() {
        if (hasHeader) {
            // With hasHeader false, onTouchEvent stops handling pulls too.
            hasHeader = false;
            removeHeaderView(headerView);
        }
    }

    /** 移除加载更多的底部，之后不再加载更多 */
    public void removeFooterView() {
        if (hasFooter) {
            hasFooter = false;
            // Clears any pending load so the view never waits on a footer that is gone.
            loadingMore = false;
            removeFooterView(footerView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            // Also checks when scrolling comes to a stop.
            checkLeadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads more, not a relayout after new data arrives.
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLeadMore();
        }
    }

    /** 最后一条数据可见时加载更多 */
    private void checkLeadMore() {
        // getCount includes the header and footer, so data rows exist only when the count is
        // larger than both together. Example: 1 header, 10 rows and 1 footer give a count of 12,
        // and the last visible position must reach 12 - 1 - 1 = 10, the last data row.
        if (hasFooter && !loadingMore && state != REFRESHING && mOnRefreshListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
            // The flag is set before the listener runs, so a call back in from the listener cannot
            // start a second load.
            loadingMore = true;
            footerContent.setVisibility(View.VISIBLE);
            mOnRefreshListener.onLeadMore();
        }
    }
}
