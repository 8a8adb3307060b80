/*
 * Robolectric tests for four custom views: each test lays a view out at a fixed size, draws it
 * onto a new bitmap canvas, and reads back the text, circles, lines and rounded rectangles that
 * the shadow canvas recorded. The graph test checks the scale labels, the title and point
 * positions, and number formatting. The two progress-bar tests draw frame after frame to step
 * their animations, then count callbacks or follow one line's alpha. The background test checks
 * the two arch rectangles and their paints.
 */
package com.fenvotia.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {
    /** One frame of the view, drawn as Android draws it, on a canvas of its own. */
    private static ShadowLegacyCanvas frame(View view) {
        // A new canvas for each call keeps each shadow's draw history to a single frame, so the
        // counts and indexes the tests read refer to that one draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The history getters live on the legacy shadow, so this cast holds only while Robolectric
        // runs in its legacy graphics mode.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private static <T extends View> T laidOut(T view, int width, int height) {
        // layout gives the view its size without a parent or a measure pass.
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void graphLabelsItsScaleAndPutsEachTitleUnderItsPoint() {
        Graph graph = laidOut(new Graph(RuntimeEnvironment.getApplication(), null), 400, 400);
        graph.setPoints(new ArrayList<>(Arrays.asList(new GraphPoint(90, "一"), new GraphPoint(30, "二"), new GraphPoint(60, "三"))));
        graph.setPointStyle(3);
        ShadowLegacyCanvas canvas = frame(graph);

        // The test expects the scale labels first, 67.5 down to 22.5 and then the maximum 90,
        // followed by the three titles in point order.
        String[] texts = {"67.5", "45.0", "22.5", "90.0", "一", "二", "三"};
        assertEquals(texts.length, canvas.getTextHistoryCount());
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], canvas.getDrawnTextEvent(i).text);
        }
        // Plot 310 high from y=30; x split in quarters of 340 from x=30.
        float[] pointY = {30, 30 + 310 * 2 / 3f, 30 + 310 / 3f};
        assertEquals(3, canvas.getCirclePaintHistoryCount());
        for (int i = 0; i < 3; i++) {
            ShadowCanvas.TextHistoryEvent title = canvas.getDrawnTextEvent(4 + i);
            // The titles sit at x 115, 200 and 285 and all at y 367, and each circle is centred at
            // the same x as its title.
            assertEquals(30 + 85 * (i + 1), title.x, 0.01);
            assertEquals(340 + 22 + 5, title.y, 0.01);
            assertEquals(title.x, canvas.getDrawnCircle(i).centerX, 0.01);
            assertEquals(pointY[i], canvas.getDrawnCircle(i).centerY, 0.01);
        }
        // With no value above 0 the points lie on the axis.
        graph.setPoints(new ArrayList<>(Arrays.asList(new GraphPoint(0, "一"), new GraphPoint(0, "二"))));
        assertEquals(340, frame(graph).getDrawnCircle(1).centerY, 0.01);
        // Rounding is half away from zero: -2.25 gives -2.3, where Math.round on -22.5 would give
        // -2.2.
        assertEquals("2.3", graph.numberToText(2.25f, 1));
        assertEquals("-2.3", graph.numberToText(-2.25f, 1));
    }

    @Test
    public void progressBarReportsFulfilledOnceAfterItsPhasePassesTheEnd() {
        BoerProgressBar bar = laidOut(new BoerProgressBar(RuntimeEnvironment.getApplication(), null), 300, 300);
        // The count lives in an array so that the lambda can change it.
        int[] fulfilled = {0};
        bar.setOnLoadFulfil(() -> fulfilled[0]++);
        bar.setLoadAdditionalValue(30);
        bar.setAnimationMultiple(10);
        // The phase drawn in frame k is 10k: 390 at frame 39 is not past the end, 400 is.
        for (int k = 0; k <= 39; k++) {
            frame(bar);
        }
        assertEquals(0, fulfilled[0]);
        // Frame 40 has phase 400, the first past the end, so it fires the callback; the 20 later
        // frames must not fire it again.
        frame(bar);
        assertEquals(1, fulfilled[0]);
        for (int k = 0; k < 20; k++) {
            frame(bar);
        }
        assertEquals(1, fulfilled[0]);
    }

    @Test
    public void locationMarkerIsDrawnFromItsSpawnFrameUntilItHasFaded() {
        LocationProgressBar bar = laidOut(new LocationProgressBar(RuntimeEnvironment.getApplication(), null), 400, 400);
        // Frames 1 to 14 draw no lines, so the marker first appears on the 15th draw.
        for (int f = 1; f < 15; f++) {
            assertEquals(0, frame(bar).getLinePaintHistoryCount());
        }
        ShadowLegacyCanvas spawn = frame(bar);
        assertEquals(8, spawn.getLinePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent top = spawn.getDrawnLine(0);
        assertEquals(0, top.paint.getAlpha());
        int[] alphas = new int[106];
        for (int f = 16; f <= 121; f++) {
            ShadowLegacyCanvas canvas = frame(bar);
            int drawn = 0;
            for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
                ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
                // The marker's top line is matched by its start point and end x so that its alpha
                // can be followed across frames; alphas[n] holds the alpha n frames after the
                // spawn frame.
                if (line.startX == top.startX && line.startY == top.startY && line.stopX == top.stopX) {
                    drawn++;
                    alphas[f - 15] = line.paint.getAlpha();
                }
            }
            assertEquals("frame " + f, f <= 120 ? 1 : 0, drawn);
        }
        // Fades in by 20 a frame, holds at 225, then fades out by 5 a frame.
        assertEquals(220, alphas[11]);
        assertEquals(225, alphas[61]);
        assertEquals(5, alphas[105]);
    }

    @Test
    public void funBackgroundDrawsTheArchOutlineThenItsFill() {
        // Both rectangles reach y 200, twice the view's 100 height, so only their upper half, the
        // arch, falls inside the view.
        ShadowLegacyCanvas canvas = frame(laidOut(new FunBG(RuntimeEnvironment.getApplication(), null), 300, 100));
        assertEquals(2, canvas.getRoundRectPaintHistoryCount());
        ShadowCanvas.RoundRectPaintHistoryEvent outline = canvas.getDrawnRoundRect(0);
        assertEquals(Paint.Style.STROKE, outline.paint.getStyle());
        // The outline reaches 2 past each side, while the fill starts 2 lower and its ry is 2
        // smaller, so the outline lies outside the fill that is drawn after it.
        assertEquals(Arrays.asList(-2f, 0f, 302f, 200f, 150f, 50f),
                Arrays.asList(outline.left, outline.top, outline.right, outline.bottom, outline.rx, outline.ry));
        ShadowCanvas.RoundRectPaintHistoryEvent fill = canvas.getDrawnRoundRect(1);
        assertEquals(Paint.Style.FILL, fill.paint.getStyle());
        assertEquals(0xff0f323c, fill.paint.getColor());
        assertEquals(Arrays.asList(0f, 2f, 300f, 200f, 150f, 48f),
                Arrays.asList(fill.left, fill.top, fill.right, fill.bottom, fill.rx, fill.ry));
    }
}
