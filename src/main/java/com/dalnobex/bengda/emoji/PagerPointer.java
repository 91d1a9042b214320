/*
 * Draws a row of page indicator dots, one ImageView per page, and marks the current page.
 * setPageNum builds the dots, all unselected, and setCurrentPage moves the selected image from the
 * last marked dot to the given one, so setPageNum must come first.
 */
package com.dalnobex.bengda.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnobex.bengda.R;

public class PagerPointer extends LinearLayout {

	private static final int MARGIN = 10;
	private static final int PADDING = 8;
	private static final int POINT_SIZE = 5;
	
	private int mCurrentPage;
	private ImageView[] mPoints;
	private int mMargin;
	private int mPointSize;
	public PagerPointer(Context context) {
		this(context, null);
	}

	public PagerPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		
		// Sizes are in dp, multiplied by the density and truncated after adding 0.5: at density 2
		// the margin is 20 px, the dot 10 px (10.5 truncated) and the padding 16 px.
		this.mMargin = (int) (MARGIN * density + 0.5f);
		this.mPointSize = (int) (POINT_SIZE * density + 0.5f);
		
		int pad =  (int) (PADDING * density + 0.5f);
		setPadding(0, pad, 0, pad);
	}
	
	public void setPageNum(int num) {
		// Rebuilding resets mCurrentPage to 0, so the next setCurrentPage first resets dot 0
		// before marking its target.
		if ((mPoints != null && mPoints.length > 0) || getChildCount() > 0) {
			mPoints = null;
			removeAllViews();
			mCurrentPage = 0;
		}
		
		mPoints = new ImageView[num];
		for (int i = 0; i < num; i++) {
			mPoints[i] = makePoint(i);
			addView(mPoints[i]);
		}
	}
	
	public void setCurrentPage(int index) {
		// Out-of-range indexes, and calls before setPageNum, are ignored.
		if (mPoints != null && mPoints.length > 0 && index >= 0 && index < mPoints.length) {
			mPoints[mCurrentPage].setImageResource(R.drawable.point_un_select);
			mPoints[index].setImageResource(R.drawable.point_selected);
			mCurrentPage = index;
		} 
	}
	
	private ImageView makePoint(int index) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPointSize, mPointSize);
		// Only dots after the first get a left margin, so the spacing falls between dots and not
		// before the row.
		if (index != 0) {
			params.setMargins(mMargin, 0, 0, 0);
		}
		
		ImageView point = new ImageView(getContext());
		point.setLayoutParams(params);
		point.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		point.setImageResource(R.drawable.point_un_select);
		return point;
	}
}
