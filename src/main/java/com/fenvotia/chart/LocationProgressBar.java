/*
 * Animates square markers that appear at random spots, fade in, hold, then fade out. Each onDraw
 * call counts a frame in fAge, sometimes spawns a marker, then draws every live marker on the
 * current canvas and drops those whose fade has ended. The marker list persists across frames, and
 * the closing invalidate call requests the next frame, so the animation keeps going while the view
 * is drawn.
 */
package com.fenvotia.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class LocationProgressBar extends View {

    /**
     * Frames drawn so far; it sets how often markers spawn.
     */
    private int fAge = 0;
    private ArrayList<Local> locals = new ArrayList<Local>();

    public LocationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        fAge++;
        int width = this.getWidth();
        int height = this.getHeight();
        // A tenth of the shorter side, e.g. a 400x300 view gives 30.
        int defaultWidth = width > height ? height / 10 : width / 10;
        // Spawns happen every 15 frames up to frame 50, then every 30, e.g. frames 15, 30, 45,
        // then 60, 90.
        int ageBase = fAge > 50 ? 30 : 15;
        if (fAge % ageBase == 0)
        {
            Random rand = new Random();
            // Side lengths run from defaultWidth to defaultWidth + 49.
            int addWidth = rand.nextInt(50) + defaultWidth;
            // only place a marker when it fits inside the view
            if (width > addWidth && height > addWidth)
            {
                // The fit check keeps these bounds positive, as nextInt requires, and keeps the
                // whole square inside the view.
                int x = rand.nextInt(width - addWidth);
                int y = rand.nextInt(height - addWidth);
                // Draws of 0 or 2 pick the first color, so it comes up about two times in three.
                int color = rand.nextInt(3) != 1 ? 0xFF00FF12 : 0xFFFFFC00;
                Local obj = new Local(canvas, x, y, addWidth, addWidth, color);
                locals.add(obj);
            }
        }

        // i advances only when nothing is removed, so the element that shifts into slot i is not
        // skipped.
        for (int i = 0; i < locals.size();)
        {
            Local obj = locals.get(i);
            if (!obj.visible)
            {
                locals.remove(i);
            }
            else
            {
                // Each frame comes on its own canvas: draw on this one, not the spawn frame's.
                obj.canvas = canvas;
                obj.draw();
                i++;
            }
        }

        this.invalidate();
    }

    /**
     * A square marker drawn as corner brackets that fades in, holds, then fades out.
     */
    private class Local {

        private int x = 0;
        private int y = 0;
        private int width = 0;
        private int height = 0;

        public boolean visible = true;

        private Canvas canvas;
        private int age = 0;
        private int alpha = 0;
        /**
         * Counts frames held at the clamped alpha; 50 such frames end the hold.
         */
        private int wait = 0;
        private int color = 0xFFFFFFFF;

        Local(Canvas canvas, int x, int y, int width, int height, int color) {
            this.canvas = canvas;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.color = color;
        }

        public void draw()
        {
            if (!visible) return;
            if (wait < 50)
            {
                // Alpha rises by 20 per drawn frame; at age 12 it reaches 240, so it is clamped to
                // 225 and each clamped frame counts toward wait.
                this.alpha = this.age * 20;
                if (this.alpha > 225)
                {
                    this.alpha = 225;
                    wait++;
                }
            }
            else
            {
                // From 225, alpha reaches 0 after 45 frames, and the marker then hides without
                // drawing; onDraw removes it on the next frame.
                this.alpha = this.alpha - 5;
                if (this.alpha < 1)
                {
                    visible = false;
                    return;
                }
            }

            age++;

            Paint paint = new Paint();
            paint.setColor(this.color);
            // Set after setColor because setColor also replaces the alpha with the color's own.
            paint.setAlpha(this.alpha);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);

            // Each side draws only its outer thirds, leaving the middle open to form corner
            // brackets, e.g. width 30 draws 0–10 and 20–30.
            canvas.drawLine(this.x, this.y, this.x + this.width / 3, this.y, paint);
            canvas.drawLine(this.x + this.width / 3 * 2, this.y, this.x + this.width, this.y, paint);
            canvas.drawLine(this.x, this.y, this.x, this.y + this.height / 3, paint);
            canvas.drawLine(this.x, this.y + this.height / 3 * 2, this.x, this.y + this.height, paint);
            canvas.drawLine(this.x, this.y + this.height, this.x + this.width / 3, this.y + this.height, paint);
            canvas.drawLine(this.x + this.width / 3 * 2, this.y + this.height, this.x + this.width, this.y + this.height, paint);
            canvas.drawLine(this.x + this.width, this.y, this.x + this.width, this.y + this.height / 3, paint);
            canvas.drawLine(this.x + this.width, this.y + this.height / 3 * 2, this.x + this.width, this.y + this.height, paint);
        }
    }
}
