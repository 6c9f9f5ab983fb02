/*
 * Tests the slide-to-unlock bar on its own: a SlidelockComponent added to a Screen inside a bare
 * Activity, so the activity finishing shows that the bar unlocked. Drags go through Frames.touch
 * along the bar's middle, with no frames between touches. ScreenLoop.run then paints onto a bitmap
 * canvas, and Robolectric's description of that canvas shows where the button was drawn.
 */
package com.evrotia.screenguru.finger.unlockslide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evrotia.screenguru.finger.Frames;
import com.vallaria.android.Screen;
import com.vallaria.android.ScreenLoop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidelockComponentTest {
    private Activity host;
    private Screen screen;
    private SlidelockComponent slide;

    /** A 320 px bar; the 60 px button rests at x = 20 (the margin on a narrow screen). */
    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new Screen(50, host);
        host.setContentView(screen);
        slide = new SlidelockComponent(host, 0, 0, 320, 60,
                Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(60, 50, Bitmap.Config.ARGB_8888));
        screen.addComponent(slide);
    }

    private void drag(float... xs) {
        // The bar covers y 0 to 60, so every touch at y = 30 runs along its middle.
        Frames.touch(screen, MotionEvent.ACTION_DOWN, xs[0], 30, 0.1f);
        for (int i = 1; i < xs.length; i++) {
            Frames.touch(screen, MotionEvent.ACTION_MOVE, xs[i], 30, 0.1f);
        }
        Frames.touch(screen, MotionEvent.ACTION_UP, xs[xs.length - 1], 30, 0.1f);
    }

    /** Where the last frame drew the button, the last bitmap it draws. */
    private static String button(Canvas frame) {
        String[] lines = shadowOf(frame).getDescription().split("\n");
        String last = lines[lines.length - 1];
        // Returns the x as text, so callers either parse it or compare it with "20", the resting
        // position.
        return last.substring(last.indexOf("at (") + 4, last.indexOf(','));
    }

    @Test
    public void draggedToTheEndItUnlocks() {
        // The drag starts on the resting button at x = 50 and is released at 290, near the bar's
        // 320 px end.
        drag(50, 150, 290);
        assertTrue(host.isFinishing());
    }

    @Test
    public void releasedShortItSlidesBack() {
        drag(50, 150);
        assertFalse(host.isFinishing());
        assertNotNull(slide.motion);
        // Released at 150, the button slides back over several frames. It is still past 100 after
        // one pass and under 100 after twelve more. After twenty more it is back at 20 and motion
        // is cleared.
        assertTrue(Integer.parseInt(button(ScreenLoop.run(screen, 1))) > 100);
        assertTrue(Integer.parseInt(button(ScreenLoop.run(screen, 12))) < 100);
        assertTrue(button(ScreenLoop.run(screen, 20)).equals("20"));
        assertNull(slide.motion);
    }

    @Test
    public void dragNotStartedOnTheButtonDoesNotMoveIt() {
        // A drag that starts at 200, right of the button, neither moves it nor unlocks, even when
        // it reaches 290.
        drag(200, 250, 290);
        assertFalse(host.isFinishing());
        assertTrue(button(ScreenLoop.run(screen, 1)).equals("20"));
    }
}
