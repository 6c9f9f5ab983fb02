package com.vallaria.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Plays the surface's part for a Screen under Robolectric, whose SurfaceView gives no canvas: the
 * passes of Screen.run, painting on a bitmap whenever the screen asks for a frame.
 */
public class ScreenLoop {

    public static Canvas run(Screen s, int passes) {
        Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int p = 0; p < passes; p++) {
            for (int i = 0; i < s.toShowCompentList.size(); i++) {
                s.toShowCompentList.get(i).animateAllChildren();
            }
            if (s.isAnimateRun) {
                s.isAnimateRun = false;
                s.paint(c);
            }
        }
        return c;
    }
}
