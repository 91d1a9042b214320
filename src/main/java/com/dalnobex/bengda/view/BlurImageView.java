/*
 * An ImageView that can show a blurred copy of each bitmap given to setImageBitmap. The blur flag
 * comes from the isBlur xml attribute, which is false when absent, or from setBlur. When the flag
 * is set, the bitmap is recorded as the current original and a DoBlurTask runs on EventBus's
 * AsyncExecutor. The task shrinks the bitmap, blurs it through BlurNative off the UI thread and
 * posts the result back to the view. A result is applied only while its source is still the latest
 * bitmap, so a slower task for an older image cannot replace a newer one.
 */
package com.dalnobex.bengda.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnobex.bengda.BlurNative;
import com.dalnobex.bengda.R;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 
 * Use setBlur(true) for blur; it can also be set in xml
 *
 */
public class BlurImageView extends ImageView {

	private static final int MAX_RADIUS = 20;
	private static final int TARGET_SIZE = 100;
	private Bitmap mOriginalBtp, mBlurBtp;
	private boolean isBlur = true;

	public BlurImageView(Context context) {
		super(context);
		init(null, 0);
	}

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BlurImageView, defStyle, 0);
		// The default is false, so the field's initial true lasts only until the constructor calls
		// init.
		final boolean isBlur = a.getBoolean(R.styleable.BlurImageView_isBlur, false);
		setBlur(isBlur);
		a.recycle();
	}

	public void setBlur(boolean isBlur) {
		// The image already shown is not redrawn; the flag only decides how the next
		// setImageBitmap is handled.
		this.isBlur = isBlur;
	}

	public boolean isBlur() {
		return isBlur;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		 // The original is recorded before branching, so a blur task still running for an earlier
		 // bitmap finds it is stale and drops its result.
		 mOriginalBtp = bm;
		if (isBlur)
			doBlur(bm);
		else
			super.setImageBitmap(mOriginalBtp);
	}

	private void doBlur(Bitmap bitmap) {
		AsyncExecutor.create().execute(new DoBlurTask(bitmap));
	}

	private class DoBlurTask implements AsyncExecutor.RunnableEx {

		private Bitmap mBitmap;

		public DoBlurTask(Bitmap bitmap) {
			this.mBitmap = bitmap;
		}

		@Override
		public void run() throws Exception {

			float raito = 1.0f;
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			int max = Math.max(width, height);
			if (max > TARGET_SIZE) {
				// For a 400x200 bitmap the ratio is 100/400 = 0.25, which gives a 100x50 copy and
				// a radius of (int)(20*0.25) = 5. A bitmap whose longer side is at most 100 px
				// keeps ratio 1 and radius 20.
				raito = TARGET_SIZE / (float) max;
			}
			Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, (int) (width * raito), (int) (height * raito), false);
			final Bitmap blurBtp = BlurNative.doBlurBitmap(bitmap, (int)(MAX_RADIUS*raito));
			// This runs off the UI thread, so the result is posted; a view not yet attached runs it
			// once attached. Only the task of the latest setImageBitmap applies its result.
			post(new Runnable() {
				
				@Override
				public void run() {
					// This is a reference comparison, run on the UI thread, against the bitmap
					// most recently passed to setImageBitmap.
					if (mBitmap != mOriginalBtp) {
						return;
					}
					mBlurBtp = blurBtp;
					// The call goes to ImageView's setImageBitmap directly, so the override does
					// not record the blurred bitmap as a new original and start another blur.
					BlurImageView.super.setImageBitmap(mBlurBtp);
				}
			});

		}
	}

}
