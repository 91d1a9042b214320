/*
 * A flow layout. onMeasure and onLayout walk the children with the same row-wrapping rule and skip
 * GONE children. Measuring sizes the group to fit its rows, and layout places each child where
 * measuring assumed. Each child moves the cursor by its measured width plus spacing, and each row
 * is as tall as its tallest child.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnobex.bengda.tools.BitmapCondense;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. Children are spaced 8dp apart in both directions.
 */
public class AutoChangeLayout extends ViewGroup {

    /**
     * The gap in pixels, converted from 8dp once at construction.
     */
    private int spacing;

    public AutoChangeLayout(Context context) {
        this(context, null);
    }

    public AutoChangeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoChangeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = BitmapCondense.DIPtoPX(context, 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, the wrap test below never fires and every child stays in one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        // The content width inside the padding, used as the wrap limit.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // x > 0 lets a child wider than maxWidth sit alone on its row instead of leaving an
            // empty row before it. Example: maxWidth 300, spacing 24, two 150-wide children: the
            // second starts at x 174, and 174 + 150 = 324 > 300, so it wraps.
            if (x > 0 && !unbounded && x + childWidth > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // This is taken before spacing is added, so the trailing gap after the last child in a
            // row does not count toward the width.
            usedWidth = Math.max(usedWidth, x + childWidth);
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // y is the top of the last row, so adding that row's height gives the content height, with
        // no spacing under the last row.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the exact size for EXACTLY specs and caps the wanted size at the limit
        // for AT_MOST specs.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given between l and r.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
