/*
 * Renders the current speed as a dial and a number each time onSpeedChanged stores a reading and
 * invalidates; all geometry is recomputed in onDraw from the view size and screen density.
 */
package com.lorrovo.drivesafer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gauge: a half dial from 0 to MAX_SPEED with a needle, and the reading as a number below.
 */
public class Speedometer extends View implements SpeedChangeListener {
	/** The dial's last mark; a larger reading pins the needle there. */
	private static final float MAX_SPEED = 120;
	private float currentSpeed = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public Speedometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getCurrentSpeed() {
		return currentSpeed;
	}

	@Override
	public void onSpeedChanged(float speed) {
		currentSpeed = speed;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float textSize = 14 * density;
		float cx = getWidth() / 2f;
		// The dial's centre sits three text heights above the bottom, leaving room for the large
		// reading drawn below it.
		float cy = getHeight() - 3 * textSize;
		// Two text heights are kept free for the labels, which sit 1.5 text heights outside the
		// arc.
		float radius = Math.min(cx, cy) - 2 * textSize;
		// The reading is clamped to 0..MAX_SPEED and scaled, so 60 gives 0.5 and 150 gives 1.
		float fraction = Math.max(0, Math.min(currentSpeed, MAX_SPEED)) / MAX_SPEED;

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * density);
		paint.setColor(Color.LTGRAY);
		// Angles start at the left (180°) and sweep clockwise over the top, so 0 is at the left
		// and MAX_SPEED at the right.
		canvas.drawArc(oval, 180, 180, false, paint);
		paint.setColor(getResources().getColor(R.color.holo_blue_light));
		canvas.drawArc(oval, 180, 180 * fraction, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int mark = 0; mark <= MAX_SPEED; mark += 20) {
			double angle = Math.PI * (1 + mark / MAX_SPEED);
			float labelRadius = radius + 1.5f * textSize;
			canvas.drawText(String.valueOf(mark), cx + (float) Math.cos(angle) * labelRadius,
					cy + (float) Math.sin(angle) * labelRadius + textSize / 3, paint);
		}

		// The needle angle in radians matches the arc: fraction 0.5 gives 1.5π, pointing straight
		// up because screen y grows downward.
		double needle = Math.PI * (1 + fraction);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4 * density);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * radius * 0.9f,
				cy + (float) Math.sin(needle) * radius * 0.9f, paint);
		canvas.drawCircle(cx, cy, 6 * density, paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(2 * textSize);
		// Rounded to a whole number, so 59.6 shows as 60.
		canvas.drawText(String.valueOf(Math.round(currentSpeed)), cx, cy + 2.5f * textSize, paint);
	}
}
