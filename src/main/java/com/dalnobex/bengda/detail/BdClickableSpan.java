/*
 * Text span that passes taps to a listener given at construction and paints its text in the
 * home_tab_selected color, without underline.
 */
package com.dalnobex.bengda.detail;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

public class BdClickableSpan extends ClickableSpan {

	private View.OnClickListener mListener;
	private BaseActivity baseActivity;

	@Override
	public void onClick(View widget) {
		// The listener is called without a check, so the one passed to the constructor must be
		// non-null.
		mListener.onClick(widget);
	}

	/** mListener 用于响应用户点击事件 */
	public BdClickableSpan(BaseActivity baseActivity, View.OnClickListener mListener) {
		this.baseActivity = baseActivity;
		this.mListener = mListener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(baseActivity.getResources().getColor(
				R.color.home_tab_selected));
		ds.setUnderlineText(false); // 去掉下横线
	}

}
