/*
 * Draws an animated circular loading indicator that repaints itself on every frame. Each onDraw
 * paints fixed concentric rings, a ring of tiles that sweeps around as phase grows, a rotating
 * five-segment inner dash ring and pulsing centre text. It then advances phase and the text alpha
 * and calls invalidate, so the next frame follows. Once phase passes 360 plus loadAdditionalValue,
 * the listener given to setOnLoadFulfil is called a single time. setShowLoad(false) skips the
 * sweep and shows the full tile ring from the first frame.
 */
package com.fenvotia.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BoerProgressBar extends View {

	//加载完成后通知外部
   public interface OnLoadFulfil{
      void OnFulfil();
   }


   /**
    * Called at most once, because isNotified is set just before the call.
    */
   OnLoadFulfil onLoadFulfil;
   boolean isDraw=false;
   float span1To2=15;
   float span2To3=60;
   float span3To4=30;
   int frameColor=0xff13a6d5;
   int internalColor=0xffffa351;
   /**
    * Frame counter that grows by animationMultiple each frame and drives the arc sweep, both dash
    * offsets and the fade-in alpha.
    */
   int phase=0;
   int textSize=26;
   int textSize2=18;
   int textR=255;
   int textG=255;
   int textB=255;
   /**
    * Alpha of the centre text, bounced between 30 and 255 in steps of 4.
    */
   int textA=100;


  int loadAdditionalValue=200;//加上过渡区域，数字越大，在原360度的基础上就走的越远。

   boolean isNotified=false;

   boolean isLoad=true;

  int animationMultiple=3;//动画的倍数

  boolean isTextFadingOut=false;
    public BoerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.textSize = (int)(20 * dm.density);
		this.textSize2 = (int)(14 * dm.density);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float w= getWidth();
        float h=getHeight();

        float lineBoldR=8;

		//求出半径
        float r=w>h?(h-lineBoldR-2)/2:(w-lineBoldR-2)/2;
        float cx=w/2;
        float cy=h/2;
        //画出外圈
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineBoldR);
		canvas.drawCircle(cx, cy, r,paint);


		paint.setStrokeWidth(2);
		canvas.drawCircle(cx, cy, r-span1To2,paint);
		paint.setStrokeWidth(2);
		canvas.drawCircle(cx, cy, r-span1To2-span2To3,paint);
		canvas.drawCircle(cx, cy, r-span1To2-span2To3-span3To4,paint);
          //路径
		Path p = new Path();
		float left=cx-r+span1To2;
		float top=cy-r+span1To2;
		float right=cx+r-span1To2;
		float bottom=cy+r-span1To2;

        RectF arcRect=new RectF(left, top, right, bottom);
        if (isLoad){
			// While loading, the sweep angle equals phase, so with animationMultiple 3 the tile
			// ring closes after 120 frames.
			p.addArc(arcRect,0, phase);
		}else {
			p.addArc(arcRect,0, 360);
		}

		Path tile=new Path();
		float step=4;
		float widthTile=6;
		tile.addRect(0, span2To3/4,widthTile , span2To3-step*5, android.graphics.Path.Direction.CCW);
		PathDashPathEffect effect = null;
        // Once the sweep is done, the dash is offset by -phase, which makes the full ring of tiles
        // appear to rotate.
        if (phase<360&&isLoad){
			 effect=new PathDashPathEffect(tile, step*3.5f, 0, PathDashPathEffect.Style.ROTATE);
		}else {
			 effect=new PathDashPathEffect(tile, step*3.5f, -phase, PathDashPathEffect.Style.ROTATE);
             if (onLoadFulfil!=null&&!isNotified){
             	 //播放完结,通知外部
					if (phase>360+loadAdditionalValue){
						isNotified=true;
						onLoadFulfil.OnFulfil();
					}
			 }
		}
		paint.setPathEffect(effect);


		paint.setStyle(Paint.Style.FILL);
		 // Fade-in: alpha is phase*3 until phase passes 85, so phase 30 gives 90; setAlpha after
		 // setColor overrides the colour's own alpha.
		 if (phase>85){
            paint.setAlpha(255);
		 }else {
            paint.setAlpha(phase*3);
		 }

        canvas.drawPath(p,paint);

		//假想出一个圈
        float radius=r-span1To2-span2To3-span3To4/2;

        float c=(float)(2*radius*Math.PI);
		float spanStep=40;
        // The circumference is split into five dash-plus-gap periods: radius 100 gives c ≈ 628.3
        // and dashes of about 85.7 with 40-pixel gaps.
        float num=c/5f-spanStep;
        float[] dash=new float[]{num,spanStep,num,spanStep};
        DashPathEffect e=new DashPathEffect(dash, -phase);
		paint.setPathEffect(e);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(internalColor);
		paint.setStrokeWidth(span3To4-6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (phase>85){
			paint.setAlpha(255);
		}else {
            paint.setAlpha(phase*3);
		}
        Path pc1=new Path();
		pc1.addCircle(cx, cy, radius, Path.Direction.CCW);
        canvas.drawPath(pc1,paint);
		//画出中间的字体
		paint.setColor(Color.argb(textA,textR,textG,textB));
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("连接中", cx,cy+textSize/2, paint);

		paint.setTextSize(textSize2);
		paint.setColor(frameColor);
		canvas.drawText("Connecting", cx,cy-textSize/2-10, paint);


		phase+=animationMultiple;
		if (isTextFadingOut){
			textA-=4;
		}else{
			textA+=4;
		}
	  // Reversing direction at either bound makes the text pulse instead of stopping.
	  if (textA>255){
		  textA=255;
		  isTextFadingOut=true;

	  }
	  if (textA<30){
		  textA=30;
		  isTextFadingOut=false;

	  }

		invalidate();
    }

	public void setOnLoadFulfil(OnLoadFulfil onLoadFulfil) {
		this.onLoadFulfil = onLoadFulfil;
	}

	public void setShowLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public void setLoadAdditionalValue(int loadAdditionalValue) {
		this.loadAdditionalValue = loadAdditionalValue;
	}

	public void setAnimationMultiple(int animationMultiple) {
		this.animationMultiple = animationMultiple;
	}
}
