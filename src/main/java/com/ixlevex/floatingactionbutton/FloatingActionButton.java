/*
 * Draws a circular, shadowed button with a centred icon, styled once from XML attributes in the
 * constructor. Pressing darkens the fill: setClickable lets the view track presses,
 * drawableStateChanged asks for a redraw, and onDraw picks the colour from isPressed. hide
 * animates a vertical translation measured from the parent's height.
 */
package com.ixlevex.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button with a shadow and an icon, read from the FloatingActionButton styleable. It
 * darkens while pressed, and hide(true) slides it out below its parent.
 */
public class FloatingActionButton extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable icon;
	private final float shadowRadius, shadowDy;
	private int color;

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
		color = a.getColor(R.styleable.FloatingActionButton_android_color, Color.WHITE);
		icon = a.getDrawable(R.styleable.FloatingActionButton_drawable);
		shadowRadius = a.getFloat(R.styleable.FloatingActionButton_shadowRadius, 6f);
		shadowDy = a.getFloat(R.styleable.FloatingActionButton_shadowDy, 3f);
		paint.setShadowLayer(shadowRadius, a.getFloat(R.styleable.FloatingActionButton_shadowDx, 0f),
				shadowDy, a.getColor(R.styleable.FloatingActionButton_shadowColor, 0x66000000));
		a.recycle();
		// Shadow layers on shapes are not drawn by hardware acceleration on older Android
		// releases, so this view renders in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setClickable(true);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	/** Slides the button below its parent's bottom edge, or back into place. */
	public void hide(boolean hide) {
		// Moving the view's top to the parent's bottom edge hides it fully. With a parent 800 px
		// tall and a top at 700, the offset is 100; hide(false) animates back to 0.
		int offset = hide ? ((View) getParent()).getHeight() - getTop() : 0;
		animate().translationY(offset).setDuration(200);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle is inset by the shadow blur and vertical offset so the shadow stays inside
		// the view: a 56 px square with the defaults gives 28 - 6 - 3 = 19.
		float radius = Math.min(cx, cy) - shadowRadius - Math.abs(shadowDy);
		// Each channel is scaled to three quarters with integer division, so 255 becomes 191.
		paint.setColor(isPressed() ? Color.rgb(Color.red(color) * 3 / 4,
				Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4) : color);
		canvas.drawCircle(cx, cy, radius, paint);
		if (icon != null) {
			int w = icon.getIntrinsicWidth() / 2;
			int h = icon.getIntrinsicHeight() / 2;
			icon.setBounds((int) cx - w, (int) cy - h, (int) cx + w, (int) cy + h);
			icon.draw(canvas);
		}
	}
}
