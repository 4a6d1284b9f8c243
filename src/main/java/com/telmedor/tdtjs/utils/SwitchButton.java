/*
 * Toggle control drawn entirely in onDraw: a rounded track filled green when checked and grey
 * otherwise, with a white circular knob at the right or left end. The inherited click handling
 * toggles the checked state, and setChecked forces a redraw.
 */
package com.telmedor.tdtjs.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换，开为绿色滑轨、滑块在右，关为灰色滑轨、滑块在左
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		setClickable(true);
		// Minimum size is 52 by 28 dp, converted to pixels with the display density.
		setMinimumWidth((int) (52 * d));
		setMinimumHeight((int) (28 * d));
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		//滑轨
		paint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		//滑块
		paint.setColor(Color.WHITE);
		// For a 52 by 28 view r is 14, so the knob of radius 11 is centred at x 38 when on and at
		// x 14 when off.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
	}
}
