/*
 * Renders a line chart with a gradient-filled area from a list of GraphPoint values. Setters only
 * store data and styling; draw() or any invalidate repaints. onDraw recomputes the plot box from
 * the view size, then draws the horizontal grid, the area and line with point markers, the frame
 * lines, the Y scale labels and the X titles. The tag box is drawn last so it sits above the rest.
 * The Y axis spans 0 to the largest value, and points and their titles share one X formula chosen
 * by the two blank flags.
 */
package com.fenvotia.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Graph extends View{
	/**
	 * Plot-box geometry, recomputed at the start of every onDraw from the view size.
	 */
	float yLineHeight=0;
	float yLineStartX=0;
	float yLineStartY=0;

	float yLineStopX=0;
	float yLineStopY=0;

	float xLineWidth=0;
	float xLineStartX=0;
	float xLineStartY=0;

	float xLineStopX=0;
	float xLineStopY=0;


	/**
	 * Stored as given by setPoints, so later edits to this list show on the next redraw.
	 */
	ArrayList<GraphPoint> points=null;
	/**
	 * Recomputed only when points is non-empty; the Y labels read whatever value it last held,
	 * which is 0 before any data.
	 */
	float maxPoint=0;
	
	int yScaleNumber=3;
	int decimalDigits=1;
	int roundRadius=0;
	/**
	 * 0 draws no markers, 1 a 12-pixel dot, 2 a ring and 3 a filled disc of radius 6; other values
	 * draw nothing.
	 */
	int pointStyle=0;
	
	int linearGradientColor1=0x88fff582;
	int linearGradientColor2=0x05fff582;
	int xGridLinearColor=0xcdd2d2d2;
	int yGridLinearColor=0xcdd2d2d2;
	int pointColor = 0xffffffff;
	int pathBoldColor = 0xbbe3e3e3;
	int frameLinearColor = 0xffffffff;

	int xTextColor = 0xffdddddd;
	int yTextColor = 0xffdddddd;
	int pointTextColor=0xffdddddd;

	int xTextSize=22;
	int yTextSize=20;
	int pointTextSize=20;
	
	boolean isYScaleText=true;
	boolean isXScaleText=true;
	boolean isPointText=false;
	boolean isXGrid=true;
	boolean isYGrid=false;
	boolean isXFrame=true;
	boolean isYFrame=false;

	/**
	 * With both flags set, points sit in len+1 equal slots, so neither end touches the plot edges.
	 */
	boolean isXScaleStartBlank=true;//x轴 isStartBlank
	boolean isXScaleStopBlank=true;//x轴 isStopBlank
	
	boolean isXGridDotted=true;
	boolean isYGridDotted=true;

	int pathBoldLineWidth=2;
	int frameLineWidth=3;
	int gridLineWidth=1;

	/**
	 * Area fill shader; when it is null, onDraw builds a vertical gradient once and keeps it, so
	 * setLinearGradientColor or a height change only takes effect after setShader(null).
	 */
	Shader mShader=null;

	boolean isShowTextTag=false;
	/**
	 * Index of the point that gets the tag box; an index outside the list shows no tag.
	 */
	int tagIndex=0;
	boolean isShowValues=true;
	String tagTextPrefix = "";
	String tagTextSuffix = "";
    int tagBackColor = 0xffdddddd;
    int tagTextColor = 0xffdc5300;
	int tagTextSize=26;


	public Graph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//重绘
	public void draw(){
		invalidate();
	}

	/**
	 * isShowValues decides whether the point's number appears between the prefix and the suffix in
	 * the tag text.
	 */
	public void setShowTextTag(boolean isShowTextTag,int tagIndex,boolean isShowValues,String tagTextPrefix,String tagTextSuffix){
		this.isShowTextTag=isShowTextTag;
		this.tagIndex=tagIndex;
        this.isShowValues=isShowValues;
		this.tagTextPrefix=tagTextPrefix;
		this.tagTextSuffix=tagTextSuffix;
	}

	public void setTagBackColor(int tagBackColor) {
		this.tagBackColor = tagBackColor;
	}

	public void setTagTextColor(int tagTextColor) {
		this.tagTextColor = tagTextColor;
	}

	public void setTagTextSize(int tagTextSize){
		this.tagTextSize=tagTextSize;
	}

	public void setXScaleStopBlank(boolean isXScaleStopBlank) {
		this.isXScaleStopBlank = isXScaleStopBlank;
	}

	public void setXScaleStartBlank(boolean isXScaleStartBlank) {
		this.isXScaleStartBlank = isXScaleStartBlank;
	}

	public void setPathBoldLineWidth(int pathBoldLineWidth) {
		this.pathBoldLineWidth = pathBoldLineWidth;
	}


	public void setPathBoldColor(int pathBoldColor) {
		this.pathBoldColor = pathBoldColor;
	}
	
	public void setXTextSize(int xTextSize) {
		this.xTextSize = xTextSize;
	}
	public void setYTextSize(int yTextSize) {
		this.yTextSize = yTextSize;
	}
	public void setPointTextSize(int pointTextSize) {
		this.pointTextSize = pointTextSize;
	}
	
	public void setPointTextColor(int pointTextColor) {
		this.pointTextColor = pointTextColor;
	}
	public void setYTextColor(int yTextColor) {
		this.yTextColor = yTextColor;
	}
	public void setXTextColor(int xTextColor) {
		this.xTextColor = xTextColor;
	}
	
	
	public void setFrameLinearColor(int frameLinearColor) {
		this.frameLinearColor = frameLinearColor;
	}
	
	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
	}
	
	/**
	 * Negative counts become 0; numberToText still returns a float string, so 0 digits gives text
	 * such as "3.0".
	 */
	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
		if (this.decimalDigits<0) {
			this.decimalDigits=0;
		}
	}
	
	public void setShowPointText(boolean isPointText) {
		this.isPointText = isPointText;
	}
	public void setShowXScaleText(boolean isXScaleText) {
		this.isXScaleText = isXScaleText;
	}
	public void setShowYScaleText(boolean isYScaleText) {
		this.isYScaleText = isYScaleText;
	}
	public void setShowFrameLinear(boolean isXFrame,boolean isYFrame) {
		this.isXFrame=isXFrame;
		this.isYFrame=isYFrame;
	}

	public void setShowFrameLinear(boolean isXFrame, boolean isYFrame, int frameLineWidth) {
		this.isXFrame=isXFrame;
		this.isYFrame=isYFrame;
		this.frameLineWidth=frameLineWidth;
	}

	public void setShowGridLinear(boolean isXGrid,boolean isYGrid,boolean isXGridDotted,boolean isYGridDotted) {
		this.isXGrid=isXGrid;
		this.isYGrid=isYGrid;
		
		this.isXGridDotted=isXGridDotted;
		this.isYGridDotted=isYGridDotted;
	}

	public void setShowGridLinear(boolean isXGrid, boolean isYGrid, boolean isXGridDotted, boolean isYGridDotted, int gridLineWidth) {
		this.isXGrid=isXGrid;
		this.isYGrid=isYGrid;

		this.isXGridDotted=isXGridDotted;
		this.isYGridDotted=isYGridDotted;

		this.gridLineWidth=gridLineWidth;
	}


	public void setxGridLinearColor(int xGridLinearColor, int yGridLinearColor) {
		this.xGridLinearColor = xGridLinearColor;
		this.yGridLinearColor = yGridLinearColor;
	}
	
	public void setLinearGradientColor(int linearGradientColor1,int linearGradientColor2) {
		this.linearGradientColor1=linearGradientColor1;
		this.linearGradientColor2=linearGradientColor2;
	}

	public void setShader(Shader mShader) {
		this.mShader = mShader;
	}

	public void setPointStyle(int pointStyle) {
		this.pointStyle = pointStyle;
	}


	public void setPoints(ArrayList<GraphPoint> points) {
		this.points = points;
	}

	/**
	 * Clamped to 0..100; with 0, only the top grid line and the top label remain.
	 */
	public void setYScaleNumber(int yScaleNumber) {
		this.yScaleNumber = yScaleNumber;
		if (this.yScaleNumber>100) {
			this.yScaleNumber=100;
		}
		if (this.yScaleNumber<0) {
			this.yScaleNumber=0;
		}
	}
	

	/**
	 * Used as the CornerPathEffect radius for both the area and the line, and as how far the
	 * area's closing corner drops below the X axis.
	 */
	public void setRoundRadius(int roundRadius) {
		this.roundRadius = roundRadius;
		if (this.roundRadius<0) {
			this.roundRadius=0;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String tagStr = "";
		float tagX=0;
		float tagY=0;
		RectF tagRect=null;
		//画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// Margins of 30 pixels at the top, left and right, and 60 at the bottom for the X titles.
		yLineHeight=getHeight()-30-60;
		yLineStartX = 30;
		yLineStartY = 30;
		
		yLineStopX = yLineStartX;
		yLineStopY = yLineHeight+yLineStartY;

		xLineWidth = getWidth()-yLineStartX-30;

		xLineStartX = yLineStartX;
		xLineStartY = yLineStopY;

		xLineStopX = xLineStartX+xLineWidth;
		xLineStopY = xLineStartY;

		//写网格
		if (isXGrid) {
			 paint.setStrokeWidth(gridLineWidth);
			 paint.setColor(xGridLinearColor);
			 paint.setStyle(android.graphics.Paint.Style.STROKE);
			 canvas.drawLine(xLineStartX,yLineStartY,xLineStopX,yLineStartY, paint);
			// The inner lines divide the height into yScaleNumber+1 equal bands: a height of 300
			// with 3 lines gives a step of 75.
			for (int i = 0; i < yScaleNumber; i++) {
				float yStep = yLineHeight / (yScaleNumber+1);
				float y = yLineStartY + (i + 1) * yStep;
				if (isXGridDotted){
					 Path pathDotted = new Path();
					 pathDotted.moveTo(xLineStartX,y);
					 pathDotted.lineTo(xLineStopX,y);
					 // The dash effect is set only for this path and cleared right after, so later
					 // drawing stays solid.
					 paint.setPathEffect(new DashPathEffect(
							new float[] { 4, 4, 4, 4 }, 1));
					 canvas.drawPath(pathDotted, paint);
					 paint.setPathEffect(null);
				}else {
					canvas.drawLine(xLineStartX,y,xLineStopX,y, paint);
				}
			}
		}
		//写数和折线
		if (points!=null&&points.size()>0) {
			float x = 0;
			float y = 0;
			//找出最大值
			maxPoint = 0;
			for (GraphPoint p : points) {
				if (p.number > maxPoint) {
					maxPoint = p.number;
				}
			}
			
			 paint.setTextAlign(Paint.Align.CENTER);
			//折线
			Path pathLinear = new Path();
			Path pathArea = new Path();


			// Without a start blank, the area begins at the axis's left end, so the fill reaches
			// the left edge below the first point.
			if (!isXScaleStartBlank){
				//开口点是最左端
				pathArea.moveTo(xLineStartX,xLineStartY);
			}

			int len=points.size();
			for (int i = 0; i < points.size(); i++) {
				// Default spacing spreads points from edge to edge over len-1 intervals; Math.max
				// keeps a single point from dividing by zero.
				x = xLineStartX + xLineWidth / Math.max(len - 1, 1) * i;
				if (isXScaleStartBlank||isXScaleStopBlank){
					 if (isXScaleStartBlank&&isXScaleStopBlank){
						 // Example: a width of 400 with 3 points gives a step of 100, so x is 130,
						 // 230 and 330 from the left offset of 30.
						 x = xLineStartX + xLineWidth / (len + 1) * (i + 1);
					 }else if (isXScaleStartBlank){
						 // Start blank only: the last point lands on the right edge.
						 x = xLineStartX + xLineWidth / (len) * (i + 1);
					 }else {
						 // Stop blank only: the first point lands on the left edge.
						 x = xLineStartX + xLineWidth / (len) * i;
					 }
				}

				// Maps 0 to the X axis and maxPoint to the top: y = top + height*(1 -
				// number/maxPoint). With no value above 0 every point lies on the axis.
				y = yLineStartY + (yLineHeight - (maxPoint == 0 ? 0 : yLineHeight / maxPoint * points.get(i).number));
				if (i == 0) {
					pathLinear.moveTo(x, y);
					// With a start blank, the area rises straight from the axis up to the first
					// point.
					if (isXScaleStartBlank){
						pathArea.moveTo(x ,xLineStartY );
						pathArea.lineTo(x ,y );
					}else{
					    pathArea.lineTo(x ,y );
					}
					
				} else {
					pathLinear.lineTo(x, y);
						pathArea.lineTo(x ,y );

				}

				if (isPointText) {
					 paint.setStrokeWidth(1);
					 paint.setColor(pointTextColor);
					 paint.setTextSize(pointTextSize);
					 paint.setStyle(android.graphics.Paint.Style.FILL);
					 paint.setTextAlign(Paint.Align.CENTER);
					 canvas.drawText(points.get(i).number+"", x, y-10, paint);
				}

				// The tag is only measured and stored here; it is drawn after the axes and labels
				// so nothing covers it.
				if (isShowTextTag&&tagIndex==i){

                    //画出文本所占大小的矩形
                    // 定义矩形的四个坐标点  提前计算好x,y,对于有正负数据的Line来说，实在没有办法把tag做的移动到可可观看的位置
					Rect bounds = new Rect();
					String displayStr="";
					if (isShowValues){
						displayStr= tagTextPrefix+points.get(i).number+tagTextSuffix;
					}else {
						displayStr= tagTextPrefix+tagTextSuffix;
					}
					//提前计算好x,y
					paint.setTextSize(tagTextSize);
					paint.getTextBounds(displayStr, 0, displayStr.length(),bounds);
					// The box pads the text by 8 pixels on each side and runs from 7 to (text
					// height + 18) pixels above the point, around the text baseline at y-15.
					float l = x-bounds.width()/2-8;
					float r = x+bounds.width()/2+8;

					float t = y-15-bounds.height()-3;
					float b = y-7;

					tagStr=displayStr;
					tagX=x;
					tagY=y;
					tagRect=new RectF(l,t,r,b);

				}


				if (isYGrid) {
					paint.setStrokeWidth(gridLineWidth);
					paint.setColor(yGridLinearColor);
					if (isYGridDotted) {
						Path pathDotted = new Path();
						pathDotted.moveTo(x, yLineStartY);
						pathDotted.lineTo(x, yLineStopY);
						paint.setPathEffect(new DashPathEffect(new float[] { 4,4, 4, 4 }, 1));
						canvas.drawPath(pathDotted, paint);
						paint.setPathEffect(null);
					}else {
					     canvas.drawLine(x, yLineStartY, x,yLineStopY, paint);
					}
				}

				// Markers and value text drawn in this loop end up beneath the area fill and the
				// line, which are drawn after the loop.
				paint.setColor(pointColor);
				switch (pointStyle) {
				case 0:
					break;
				case 1:
					paint.setStrokeWidth(12);
					canvas.drawPoint(x, y, paint);
					break;
				case 2:
					paint.setStrokeWidth(2);
					paint.setStyle(android.graphics.Paint.Style.STROKE);
					canvas.drawCircle(x, y, 6, paint);
					break;
				case 3:
					paint.setStrokeWidth(2);
					paint.setStyle(android.graphics.Paint.Style.FILL);
					canvas.drawCircle(x, y, 6, paint);
					break;
				default:
					break;
				}
				
			}
			
			
			// This corner effect stays on the paint for both the area fill and the line stroke.
			paint.setPathEffect(new CornerPathEffect(roundRadius));

			// The area is closed at the axis, either at its right end or under the last point; the
			// open path is closed implicitly when it is filled.
			if (!isXScaleStopBlank){
				pathArea.lineTo(xLineStopX ,xLineStopY+roundRadius);
			}else {
				pathArea.lineTo(x ,xLineStopY+roundRadius);
			}

			//画笔加渐变

			paint.setStrokeWidth(1);
			paint.setStyle(android.graphics.Paint.Style.FILL);
			//渐变填充
			
			if (mShader==null) {
				mShader = new LinearGradient(0, yLineStartY, 0,
						yLineHeight+yLineStartY,
						linearGradientColor1, linearGradientColor2, Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。
			}

			paint.setShader(mShader);
			canvas.drawPath(pathArea, paint);
			

			// Cleared so that the line stroke and the later text use plain colours instead of the
			// gradient.
			paint.setShader(null);

			paint.setStrokeWidth(pathBoldLineWidth);
			paint.setColor(pathBoldColor);
			paint.setStyle(android.graphics.Paint.Style.STROKE);
			canvas.drawPath(pathLinear, paint);
		}
		
		//框线
		 paint.setColor(frameLinearColor);
		 paint.setStyle(android.graphics.Paint.Style.STROKE);
		 paint.setStrokeWidth(frameLineWidth);
		if (isYFrame) {
			 canvas.drawLine(yLineStartX,yLineStartY,yLineStopX,yLineStopY, paint);
		}

		if (isXFrame) {
			 canvas.drawLine(xLineStartX,xLineStartY,xLineStopX,xLineStopY, paint);
		}

		
		//写Y轴的刻度
		if (isYScaleText) {

			 paint.setTextAlign(Paint.Align.LEFT);
			 paint.setStrokeWidth(1);
			 paint.setColor(yTextColor);
			 paint.setStyle(android.graphics.Paint.Style.FILL);
			 paint.setTextSize(yTextSize);
			// Labels step down from the top: a maximum of 120 with 3 lines gives 90, 60 and 30
			// just above each grid line, plus 120 at the top; the axis itself gets no label.
			for (int i = 0; i < yScaleNumber; i++) {
				float yStep = yLineHeight / (yScaleNumber+1);
				canvas.drawText(
						numberToText(maxPoint - maxPoint / (yScaleNumber+1) * (i+1), decimalDigits),
						xLineStartX+5, yLineStartY + (i+1) * yStep-5, paint);
			}
			canvas.drawText(""+numberToText(maxPoint, decimalDigits),
					xLineStartX+5, yLineStartY-5, paint);
		}
		//写X轴的刻度
		if (isXScaleText) {
			 paint.setColor(xTextColor);
			 paint.setTextSize(xTextSize);
			 paint.setStrokeWidth(1);
			 paint.setStyle(android.graphics.Paint.Style.FILL);
			 paint.setTextAlign(Paint.Align.CENTER);

			if (points!=null&&points.size()>0) {
				float x = 0;
				float y = 0;
				int len = points.size();
				for (int i = 0; i < points.size(); i++) {
					// Must match the point loop's x formula so that each title sits under its
					// point.
					x = xLineStartX + xLineWidth / Math.max(len - 1, 1) * i;
					if (isXScaleStartBlank||isXScaleStopBlank){
						if (isXScaleStartBlank&&isXScaleStopBlank){
							x = xLineStartX + xLineWidth / (len + 1) * (i + 1);
						}else if (isXScaleStartBlank){
							x = xLineStartX + xLineWidth / (len) * (i + 1);
						}else {
							x = xLineStartX + xLineWidth / (len) * i;
						}
					}

					// The baseline sits one text size plus 5 pixels below the axis, inside the
					// 60-pixel bottom margin.
					y= yLineStopY + xTextSize + 5;

					canvas.drawText(points.get(i).pointTitle, x, y, paint);
				}
			}
		}

		//写提示的text
		if (isShowTextTag&&tagRect!=null&&!tagStr.equals("")){

			paint.setStrokeWidth(1);
			paint.setColor(tagBackColor);
			paint.setTextSize(tagTextSize);
			paint.setStyle(android.graphics.Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);

			canvas.drawRoundRect(tagRect,5,5,paint);


			paint.setColor(tagTextColor);
			canvas.drawText(tagStr,tagX,tagY-15, paint);

		}
	}

	/**
	 * Rounds half up through BigDecimal, then returns the float's string form: 2.25 with 1 digit
	 * gives "2.3".
	 */
	public String numberToText(float number,int saveDecimalDigits) {
		return ""+new BigDecimal(number).setScale(saveDecimalDigits,BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
