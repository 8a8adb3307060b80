/*
 * Paints a rounded panel whose rectangle is twice the view's height, so only its rounded upper
 * half shows: a translucent 3-pixel outline first, then an opaque fill 2 pixels lower drawn over
 * it.
 */
package com.fenvotia.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FunBG extends View{
	public FunBG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w=getWidth();
		int h=getHeight();



		//画笔
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(0x88225462);
		p.setStyle(android.graphics.Paint.Style.STROKE);
		p.setStrokeWidth(3);
		RectF r = new RectF(-2, 0, w+2, h*2);

		int cx=w/2;
		int cy=h/2;
		canvas.drawRoundRect(r, cx, cy, p);

		RectF r1 = new RectF(0, 2, w, h*2);
		p.setColor(0xff0f323c);
		p.setStyle(android.graphics.Paint.Style.FILL);
		canvas.drawRoundRect(r1, cx, cy-2, p);

	}

}
