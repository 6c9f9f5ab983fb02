/*
 * Tests the gesture lock end to end: recording a gesture with CreateGestureActivity, then
 * unlocking Finger through GestureUnlockActivity. Strokes are built as MotionEvents sent straight
 * to the gesture overlay view. The recorded gesture is read back through a GestureLibrary on the
 * file that GestureUnlockActivity.GESTURE_NAME names. The lock-screen tests set unlock_style "2"
 * and open Finger. They then build GestureUnlockActivity from the intent Finger asked with, and
 * hand its result back to Finger by hand.
 */
package com.evrotia.screenguru.finger.unlockgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.FingerSurface;
import com.evrotia.screenguru.finger.Frames;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /** Down, then right: an L. */
    private static final float[] L = { 60, 60, 60, 300, 260, 300 };
    /** The L drawn again, as a hand draws it: never quite the same. */
    private static final float[] L_AGAIN = { 64, 56, 58, 290, 250, 304 };
    /** Right, back left and down, right again: a Z. */
    private static final float[] Z = { 60, 60, 260, 60, 60, 300, 260, 300 };

    /** One stroke through the corners, a touch every 10 px, then the overlay's fade-out. */
    private static void stroke(View overlay, float[] corners) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, corners[0], corners[1], 0));
        for (int c = 2; c < corners.length; c += 2) {
            float x0 = corners[c - 2], y0 = corners[c - 1];
            // Moves are about 10 px and 10 ms apart. The L's first leg is 240 px from (60, 60) to
            // (60, 300), giving 24 moves, and its 200 px second leg gives 20, so the release comes
            // 450 ms after the press.
            int steps = (int) (Math.hypot(corners[c] - x0, corners[c + 1] - y0) / 10);
            for (int s = 1; s <= steps; s++) {
                t += 10;
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE,
                        x0 + (corners[c] - x0) * s / steps, y0 + (corners[c + 1] - y0) * s / steps, 0));
            }
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP,
                corners[corners.length - 2], corners[corners.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void record(float[] corners) {
        CreateGestureActivity create = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
        stroke(create.findViewById(R.id.gestures_overlay), corners);
        // Done is pressed after the fade, and the activity must close whether or not a gesture was
        // kept.
        create.findViewById(R.id.done).performClick();
        assertTrue(create.isFinishing());
    }

    @Test
    public void doneSavesTheDrawnGestureButNotATap() {
        GestureLibrary library = GestureLibraries.fromFile(
                RuntimeEnvironment.getApplication().getFilesDir() + GestureUnlockActivity.GESTURE_NAME);
        // A tap has a single corner, so stroke sends only a press and a release, and saving it
        // must leave nothing the library can load.
        record(new float[] { 60, 60 });
        assertFalse(library.load());
        record(L);
        assertTrue(library.load());
        assertEquals(1, library.getGestureEntries().size());
        String name = library.getGestureEntries().iterator().next();
        // The L is one continuous stroke, so exactly one gesture with one stroke is stored.
        assertEquals(1, library.getGestures(name).get(0).getStrokesCount());
    }

    /** Finger with the gesture style: its lock icon asks for GestureUnlockActivity's result. */
    private static ShadowActivity.IntentForResult openFromLockScreen(Finger finger) {
        FingerSurface s = finger.fingerSurface;
        // A press alone is enough: touching the corner makes Finger start GestureUnlockActivity
        // for a result with GET_CODE.
        Frames.touch(s, MotionEvent.ACTION_DOWN, s.getWidth() - 5, s.getHeight() - 5, 0.1f);
        ShadowActivity.IntentForResult asked = shadowOf(finger).getNextStartedActivityForResult();
        assertEquals(GestureUnlockActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(Finger.GET_CODE, asked.requestCode);
        return asked;
    }

    private static Finger gestureLockScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Global.SharedPreferences_name, 0)
                .edit().putString("unlock_style", "2").commit();
        return Robolectric.buildActivity(Finger.class).setup().get();
    }

    @Test
    public void withoutAGestureItOpensTheRecording() {
        Finger finger = gestureLockScreen();
        Intent asked = openFromLockScreen(finger).intent;
        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, asked).setup().get();
        // With no saved gesture, GestureUnlockActivity closes at once and starts the recording
        // activity.
        assertTrue(unlock.isFinishing());
        assertEquals(CreateGestureActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStoredGestureUnlocksAndAnotherDoesNot() {
        record(L);
        Finger finger = gestureLockScreen();
        Intent asked = openFromLockScreen(finger).intent;
        GestureUnlockActivity unlock = Robolectric.buildActivity(GestureUnlockActivity.class, asked).setup().get();
        View overlay = unlock.findViewById(R.id.gestures);
        // The Z is rejected and the activity stays open, while the L drawn with small offsets
        // still matches the recorded L.
        stroke(overlay, Z);
        assertFalse(unlock.isFinishing());
        stroke(overlay, L_AGAIN);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // The result is handed to Finger with the intent it asked with, and Finger then finishes
        // as it would after an accepted gesture.
        shadowOf(finger).receiveResult(asked, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        assertTrue(finger.isFinishing());
    }
}
