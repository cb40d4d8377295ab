/*
 * Draws a grey track across the full width, a coloured fill up to the value, an optional border,
 * and the min, max and value as whole numbers. setValue, animate and touch all pass through clamp,
 * which rounds to the interval and keeps the value within min and max.
 */
package com.belroto.core.valuebarlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar that fills from min to max. The value moves in steps of the interval and can be
 * animated; with touch enabled, a drag sets it.
 */
public class ValueBar extends View {

	private float min = 0f;
	private float max = 100f;
	private float value = 0f;
	/**
	 * Every value set is rounded to a multiple of this. 0 or less turns rounding off.
	 */
	private float interval = 1f;
	private boolean drawMinMaxText = true;
	private boolean drawValueText = true;
	private boolean drawBorder = true;
	private boolean touchEnabled = true;
	/**
	 * The running animation, or null when there is none. It is kept so that a new animate or
	 * cancelAnimation can stop it.
	 */
	private ValueAnimator animator;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ValueBar(Context context) {
		this(context, null);
	}

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(Color.rgb(39, 140, 230));
		overlayPaint.setColor(Color.argb(60, 0, 0, 0));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.DKGRAY);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(24f);
	}

	public void setDrawMinMaxText(boolean enabled) {
		drawMinMaxText = enabled;
		invalidate();
	}

	public void setDrawValueText(boolean enabled) {
		drawValueText = enabled;
		invalidate();
	}

	public void setDrawBorder(boolean enabled) {
		drawBorder = enabled;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setInterval(float interval) {
		// The current value is not re-rounded. The new step applies from the next setValue.
		this.interval = interval;
	}

	public void setMinMax(float min, float max) {
		this.min = min;
		this.max = max;
		// Re-clamped so the value fits the new range. For example, value 80 after setMinMax(0, 50)
		// becomes 50.
		value = clamp(value);
		invalidate();
	}

	public void setOverlayColor(int color) {
		overlayPaint.setColor(color);
		// Alpha is forced after the colour, so the track stays translucent (60 of 255) whatever
		// alpha the colour carries.
		overlayPaint.setAlpha(60);
		invalidate();
	}

	public void setColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setValue(float value) {
		this.value = clamp(value);
		invalidate();
	}

	public float getValue() {
		return value;
	}

	/**
	 * Moves the value from one to the other over the given milliseconds.
	 */
	public void animate(float from, float to, int durationMillis) {
		// Cancelled first so that two animators never write the value at once.
		cancelAnimation();
		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame goes through setValue, so with interval 1 an animation from 0 to 10
				// moves in whole steps.
				setValue((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	private float clamp(float v) {
		// Rounding counts from 0, not from min, and clamping comes after it. For example, max 95
		// and interval 10 turn 97 into 100 and then into 95.
		if (interval > 0) v = Math.round(v / interval) * interval;
		return Math.max(min, Math.min(max, v));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float range = max - min;
		// For example, width 200, range 0 to 100 and value 25 give a 50 px fill. An empty or
		// reversed range draws no fill.
		float filled = range <= 0 ? 0 : getWidth() * (value - min) / range;
		canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
		canvas.drawRect(0, 0, filled, getHeight(), barPaint);
		// Width and height less 1 keep the right and bottom strokes inside the view.
		if (drawBorder) canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
		// Dropping the baseline by a third of the text size puts the text roughly at mid-height.
		float baseline = getHeight() / 2f + textPaint.getTextSize() / 3f;
		if (drawMinMaxText) {
			// The cast truncates, so 99.9 shows as "99".
			canvas.drawText(String.valueOf((int) min), 4, baseline, textPaint);
			canvas.drawText(String.valueOf((int) max), getWidth() - textPaint.measureText(String.valueOf((int) max)) - 4, baseline, textPaint);
		}
		if (drawValueText) {
			String text = String.valueOf((int) value);
			canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2f, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A width of 0 (not yet laid out) would divide by zero below.
		if (!touchEnabled || getWidth() == 0) return super.onTouchEvent(event);
		// Down, move and up events all set the value from x. For example, x 150 of 200 in the
		// range 0 to 100 gives 75. Touches past either edge are clamped by setValue.
		setValue(min + (max - min) * event.getX() / getWidth());
		// Consuming the event keeps the following move events coming to this view.
		return true;
	}
}
