/*
 * A base for full-screen popup menus that show a view from the subclass at the bottom or the top
 * of the screen. create() inflates base_bottom_menu_layout, puts getView() into its menuLayout,
 * aligns the menu by isBottom and wraps everything in a focusable, full-screen PopupWindow.
 * create() must run before show(), dismiss(), getLayoutView() or getPopupWindow(), and setIsBottom
 * must be called before create() to take effect. show() reveals the menu with getInAnimation().
 * dismiss() hides it and, when an out-animation is given, closes the window only after that
 * animation ends, through a Handler message. A click on the root view notifies OnParentViewClick
 * and then dismisses the menu.
 */
package com.dalnobex.bengda.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalnobex.bengda.R;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public abstract class BottomBaseMenu {

	// 定义布局
	private View mView;
	private Context context;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private PopupWindow mPopupWindow;
	private OnParentViewClick mOnParentViewClick;
	private RelativeLayout menuLayout;
    public static final int BOTTOM=0;
    public static final int TOP=1;
    // Only 0 (BOTTOM) aligns the menu to the bottom; any other value aligns it to the top. The
    // default is 0.
    public int isBottom;
    public void setIsBottom(int isBottom)
    {
    	this.isBottom = isBottom;
    }
	public BottomBaseMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public interface OnParentViewClick {
		void onClick(View view);
	}

	public void setOnParentViewClick(OnParentViewClick l) {
		mOnParentViewClick = l;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		mOnDismissListener = dismissListener;
	}

	public void create() {
		// 初始化PopupWindow
			mView = LayoutInflater.from(context).inflate(R.layout.base_bottom_menu_layout, null);
			menuLayout = (RelativeLayout) mView.findViewById(R.id.menuLayout);
			menuLayout.addView(getView());
			// The menu stays hidden until show(), so its in-animation starts on a view that
			// becomes visible at that moment.
			menuLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rl;
			rl = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
			if(isBottom==BOTTOM)
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else
				rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// MATCH_PARENT on both sides makes the popup cover the whole screen. The root view
			// therefore lies under all the space around the menu and receives those taps.
			mPopupWindow = new PopupWindow(mView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mPopupWindow.setAnimationStyle(R.style.popupwindowStyle);
			mPopupWindow.update();
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			
			
			
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// This wrapper reads mOnDismissListener when the window closes, so
			// setOnDismissListener works whether it is called before or after create().
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (mOnDismissListener != null) {
						mOnDismissListener.onDismiss();
					}

				}
			});
			
			mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnParentViewClick != null) {
						// The listener receives the root view, not the menu, and is called before
						// dismiss() starts.
						mOnParentViewClick.onClick(mView);
					}
					dismiss();
				}
			});

		}
    public View getLayoutView()
	{
		return menuLayout;
	}
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	// Called once, from create(). The returned view becomes the menu's content inside menuLayout.
	protected abstract View getView();



	public void show() {
		// Because the window is full-screen, the gravity has little effect on its position. Where
		// the menu sits comes from the layout rule that create() sets.
		mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		menuLayout.setVisibility(View.VISIBLE);
		// A resource id of 0 means no in-animation; the menu simply appears.
		if (getInAnimation()!=0)
			menuLayout.setAnimation(AnimationUtils.loadAnimation(context, getInAnimation()));
	}
    
    // The Handler is bound to the looper of the thread that builds this menu. Message 1 closes the
    // PopupWindow once the out-animation has finished.
    Handler handler=new Handler()
    {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what==1)
    		   mPopupWindow.dismiss();
    	};
    };
	public void dismiss() {
		// The menu is hidden at once, but with an out-animation the window stays open until
		// onAnimationEnd.
		menuLayout.setVisibility(View.GONE);
		if (getOutAnimation()!=0) {
			Animation a = AnimationUtils.loadAnimation(context, getOutAnimation());
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Disabling the root view during the animation stops its click listener, so
					// another tap cannot start a second dismiss.
					mView.setEnabled(false);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mView.setEnabled(true);
					// handleMessage then dismisses the PopupWindow, which also fires the wrapped
					// dismiss listener.
					handler.sendEmptyMessage(1);
				}
			});
			menuLayout.setAnimation(a);
		} else {
			// With no out-animation, the window closes at once.
			mPopupWindow.dismiss();
		}

	}

	/**
	 * @return 需要先准备一个进入动画
	 */
	abstract  protected int getInAnimation() ;
      /**
       * prepare a out Animation for it
       * */
	abstract protected int getOutAnimation() ;

}
