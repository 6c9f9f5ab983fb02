package com.evrotia.screenguru.finger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Plays the surface's part under Robolectric, whose SurfaceView gives no canvas: draws frames on a
 * bitmap with the calls the app's refresh threads make, and sends real touches.
 */
public class Frames {
    private static Canvas canvas() {
        return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
    }

    /** The calls of FingerSurface's refresh thread, n times. */
    public static Canvas lockScreen(FingerSurface s, int n) {
        Canvas c = canvas();
        for (int f = 0; f < n; f++) {
            for (int i = 0; i < s.numberComps.size(); i++) {
                s.numberComps.get(i).addIndex();
                s.numberComps.get(i).drawNum(c);
            }
            s.clock.draw(c);
            s.grideline.draw(c);
            if (s.isShowComp() && s.comp != null) {
                s.comp.paintCurrentFrame(c, s.comp.iX, s.comp.iY);
            }
            s.drawLockAndI(c);
            s.adcomp.paintCurrentFrame(c, s.adcomp.iX, s.adcomp.iY);
        }
        return c;
    }

    /** The grid part of GatherView's refresh thread, n times. */
    public static void gather(GatherView v, int n) {
        Canvas c = canvas();
        for (int f = 0; f < n; f++) {
            v.grideline.draw(c);
        }
    }

    /** Whether a text holding part was drawn on c. */
    public static boolean drewText(Canvas c, String part) {
        ShadowCanvas shadow = Shadows.shadowOf(c);
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            if (shadow.getDrawnTextEvent(i).text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static void touch(View v, int action, float x, float y, float size) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0.5f, size, 0, 1, 1, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A long press in the middle of the grid: held through the scan, then lifted. */
    public static void longPress(View v, GrideLines g, float fromSize, float toSize, Runnable frames) {
        float x = g.X + g.gride_width / 2f;
        float y = g.Y + g.Height / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y, fromSize);
        touch(v, MotionEvent.ACTION_MOVE, x, y, toSize);
        frames.run();
        touch(v, MotionEvent.ACTION_UP, x, y, toSize);
    }
}
