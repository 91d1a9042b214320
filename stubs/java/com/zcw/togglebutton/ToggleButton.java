// Stand-in for the zcw ToggleButton widget: a switch drawn in code, a green track with the knob on
// the right when on, a grey track with the knob on the left when off. A tap flips it and tells
// the OnToggleChanged listener; setToggleOn/setToggleOff only change the look.
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4CD964");
    private static final int OFF_COLOR = Color.parseColor("#D5D5D5");
    private static final int KNOB_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    /** Knob position: 0 at the left (off), 1 at the right (on). */
    private float position;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        // Custom layout attributes are not read here, so the colours stay fixed, while the zcw
        // widget takes its track and knob colours from its own styleable attributes.
        super(context, attrs);
        setClickable(true);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn(boolean animate) {
        setState(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setState(false, animate);
    }

    @Override
    public boolean performClick() {
        setState(!toggleOn, true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
        return super.performClick();
    }

    private void setState(boolean on, boolean animate) {
        toggleOn = on;
        float end = on ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(position, end);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            position = end;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = height * 0.08f;
        float centerX = rect.left + radius + (width - height) * position;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(centerX, rect.centerY(), radius - inset, paint);
    }

    private static int blend(int from, int to, float fraction) {
        return Color.rgb(
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
