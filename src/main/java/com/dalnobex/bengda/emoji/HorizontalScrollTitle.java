/*
 * Shows a row of panel views in a horizontally scrolling strip, highlights one of them and reports
 * taps to a PanelSelectListener. Every panel lives in one inner horizontal LinearLayout. Ordinary
 * panels carry their child index as an Integer tag and shop panels carry -1, and the shared click
 * listener uses that tag to choose the callback. Selecting a panel clears the previous panel's
 * background, paints the new one with the selection color, records it in mSelectPanel and scrolls
 * it into view. A listener must be set before any panel is clicked, because the click handler
 * calls it directly.
 */
package com.dalnobex.bengda.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalnobex.bengda.R;

public class HorizontalScrollTitle extends HorizontalScrollView{

	private static final String TAG = "HorizontalScrollTitle";
	
	/**
	 * Default selection background, parsed once in the constructor; setTabViewSelectedBgColor can
	 * replace it.
	 */
	private static final String SELECT_COLOR = "#D9D9D9";
	private LinearLayout mPanelsContainer;
    private PanelSelectListener mPanelSelectListener;
    private View mSelectPanel;
    private int mSelectedPanelBgColor;
    /**
     * Reads the tag set by addPanel or addShopPanel: 0 or more is a panel index, negative means a
     * shop panel. Tapping the panel that is already selected does nothing, so onPanelSelect fires
     * only when the selection changes.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int postion = (Integer) v.getTag();
            
            if (postion >= 0) {
				if (mSelectPanel != v) {
					mPanelSelectListener.onPanelSelect(v, postion);
					setPanelUnSelect(mSelectPanel);
					setSelectPanel(v);
					mSelectPanel = v;
				}
			} else {
				mPanelSelectListener.onShopSelect(v);
			}
            
            
        }
    };
    
    public HorizontalScrollTitle(Context context) {
        this(context, null);
    }

    public HorizontalScrollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        mPanelsContainer = new LinearLayout(context);
        mPanelsContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPanelsContainer.setLayoutParams(params);
        // The scroll view holds only this container, and every add, remove and lookup goes through
        // it, so positions are container child indices.
        addView(mPanelsContainer);
        mSelectedPanelBgColor = Color.parseColor(SELECT_COLOR);
    }

    public void clearPanels() {
    	mPanelsContainer.removeAllViews();
    }
    
    public void setPanelSelectListener(PanelSelectListener PanelSelectListener) {
        this.mPanelSelectListener = PanelSelectListener;
    }

    /**
     * Shop panels get the selector background and the tag -1, so taps go to onShopSelect and
     * renumbering skips them.
     */
    public void addShopPanel(View view) {
        if (view.getLayoutParams() == null) {
            LinearLayout.LayoutParams lp = getDefaultLayoutParams();
            view.setLayoutParams(lp);
        }

        mPanelsContainer.addView(view);
        view.setBackgroundResource(R.drawable.panel_selector);
        view.setTag(-1);
        view.setOnClickListener(mClickListener);
    }
    
    
    public void addPanel(View panel) {
        if (panel.getLayoutParams() == null) {
            LinearLayout.LayoutParams lp = getDefaultLayoutParams();
            panel.setLayoutParams(lp);
        }
        mPanelsContainer.addView(panel);
        // The tag equals the new child's index, and shop panels count too: with one shop panel
        // already at index 0, the first addPanel gets tag 1.
        panel.setTag(mPanelsContainer.getChildCount() - 1);
        panel.setOnClickListener(mClickListener);
    }

    public void addPanel(View panel, int position) {
        if (panel.getLayoutParams() == null) {
            LinearLayout.LayoutParams lp = getDefaultLayoutParams();
            panel.setLayoutParams(lp);
        }
        // Inserting anywhere but the end shifts later children right, so their tags are rewritten
        // to match their new indices. Shop panels keep their -1.
        boolean changeIndex = position == mPanelsContainer.getChildCount() ? false : true;
        mPanelsContainer.addView(panel, position);
        panel.setTag(position);

        // Example: with tags 0, 1, 2, an insert at 1 gives the new panel tag 1 and renumbers the
        // old 1 and 2 to 2 and 3.
        if (changeIndex) {
            for (int i = position + 1; i < mPanelsContainer.getChildCount(); i++) {
                if ((Integer) mPanelsContainer.getChildAt(i).getTag() >= 0) {
                    mPanelsContainer.getChildAt(i).setTag(i);
                }
            }
        }
        panel.setOnClickListener(mClickListener);
    }

    public int getPanelCount() {
        return mPanelsContainer.getChildCount();
    }

    public View getPanel(int position) {
        return mPanelsContainer.getChildAt(position);
    }

    /**
     * Selects by child index; an index outside the container makes getChildAt return null and the
     * next call throws.
     */
    public void setSelectPanel(int index) {
        if (mSelectPanel != null) {
        	mSelectPanel.setBackgroundDrawable(null); 
        }
        View tab = mPanelsContainer.getChildAt(index);
        tab.setBackgroundColor(mSelectedPanelBgColor);
        
        mSelectPanel = tab;

        // Only left and right are set, so the rect gives the panel's horizontal span from its last
        // measured width and left edge.
        int w = mSelectPanel.getMeasuredWidth();
        int l = mSelectPanel.getLeft();
        Rect rect = new Rect();
        rect.left = l;
        rect.right = l + w;

        // With immediate false, the scroll view scrolls smoothly just far enough to bring that
        // span into view.
        requestChildRectangleOnScreen(mPanelsContainer, rect, false);
    }
    
    private void setSelectPanel(View tab) {
    	 if (mSelectPanel != null) {
         	mSelectPanel.setBackgroundDrawable(null); 
         }
    	 
         tab.setBackgroundColor(mSelectedPanelBgColor);
         mSelectPanel = tab;

         int w = mSelectPanel.getMeasuredWidth();
         int l = mSelectPanel.getLeft();
         Rect rect = new Rect();
         rect.left = l;
         rect.right = l + w;

         requestChildRectangleOnScreen(mPanelsContainer, rect, false);
    }

    /**
     * Clears the background of the panel at this index but leaves mSelectPanel pointing at it.
     */
    public void setPanelUnSelect(int position) {
    	View childAt = mPanelsContainer.getChildAt(position);
    	childAt.setBackgroundDrawable(null);
    }
    
    public void setPanelUnSelect(View view){
    	if (view != null) {
    		view.setBackgroundDrawable(null);
    	}
    }
    
    public void removePanel(int position) {
        // Removing any child but the last shifts the later ones left, so their tags are rewritten
        // from position onward. Shop panels keep their -1.
        boolean changeIndex = position == mPanelsContainer.getChildCount() - 1 ? false : true;
        // Example: with children tagged 0, 1, 2, 3, removing position 1 leaves three children, and
        // the two after it are retagged 1 and 2.
        mPanelsContainer.removeViewAt(position);
        if (changeIndex) {
            for (int i = position; i < mPanelsContainer.getChildCount(); i++) {
                if ((Integer) mPanelsContainer.getChildAt(i).getTag() >= 0) {
                    mPanelsContainer.getChildAt(i).setTag(i);
                }
            }
        }
    }

    /**
     * Affects only later selections; the panel already selected keeps the color it was painted
     * with.
     */
    public void setTabViewSelectedBgColor(int tabViewBgColor) {
        mSelectedPanelBgColor = tabViewBgColor;
    }

    

    private LinearLayout.LayoutParams getDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public interface PanelSelectListener {
    	public void onShopSelect(View shop);
        public void onPanelSelect(View panel, int postion);
    }
}
