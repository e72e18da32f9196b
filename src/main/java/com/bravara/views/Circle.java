/*
 * A view that fills an oval matching its measured size, so a square size gives a circle. onMeasure
 * stores the bounds on every measure pass and onDraw fills them with fillPaint. setColor changes
 * that paint's color and redraws.
 */
package com.bravara.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Circle extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG) {{
		setStyle(Paint.Style.FILL);
	}};
	private final RectF bounds = new RectF();
	private int color = Color.DKGRAY;

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(bounds, fillPaint);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a measured size of 48 x 48 gives bounds 0, 0, 48, 48 and a circle 48 px across.
		bounds.set(0f, 0f, getMeasuredWidth(), getMeasuredHeight());
	}

	/* Setters */
	
	public void setColor(int color) {
		this.color = color;
		fillPaint.setColor(color);
		invalidate();
	}
	
}
