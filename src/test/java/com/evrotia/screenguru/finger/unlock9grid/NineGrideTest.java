/*
 * Tests the nine-point pattern lock at both ends: recording a pattern in CreatePatternActivity,
 * and unlocking the Finger lock screen with it. Touches go in through Frames.touch at the centres
 * of grid points, each followed by rendering passes, so the screens see a path as a finger draws
 * one. The recording is read back from the "com.evrotia.ninegride" preferences under LOCK_STEP.
 * The lock-screen tests write that same key before building Finger, standing in for an earlier
 * recording.
 */
package com.evrotia.screenguru.finger.unlock9grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.FingerSurface;
import com.evrotia.screenguru.finger.Frames;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.vallaria.android.Screen;
import com.vallaria.android.ScreenLoop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class NineGrideTest {
    /**
     * Both paths have four points, and fewerThanFourPointsAsksToRetry shows that three are
     * refused. They share only point 1, so each is a wrong answer for the other.
     */
    private static final int[] TOP_ROW_THEN_RIGHT = { 1, 2, 3, 6 };
    private static final int[] LEFT_COLUMN_THEN_BOTTOM = { 1, 4, 7, 8 };

    /** Centre of point n (1..9) on a grid laid out for a 320 px wide screen (64 px points). */
    private static float x(int n) {
        // Columns start at 64 and are 96 px apart: point 1 gives 64, and points 3 and 6 give 64 +
        // 2 * 96 = 256.
        return 32 + 32 + (n - 1) % 3 * 96;
    }

    private static float y(int n) {
        // Rows start at 128 and are 96 px apart: point 1 gives 128, point 6 gives 224, and point 7
        // gives 320.
        return 96 + 32 + (n - 1) / 3 * 96;
    }

    /** Draws a path on the pattern screen, one frame after each touch, as the Screen's loop does. */
    private static void draw(Screen screen, int... points) {
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            Frames.touch(screen, action, x(points[i]), y(points[i]), 0.1f);
            // ScreenLoop.run performs the screen's animate-and-paint pass, and one pass after each
            // touch lets the path grow point by point.
            ScreenLoop.run(screen, 1);
        }
        int last = points[points.length - 1];
        Frames.touch(screen, MotionEvent.ACTION_UP, x(last), y(last), 0.1f);
        ScreenLoop.run(screen, 3);
        // After the release and three more passes, idling the main looper runs any work the screen
        // posted, such as the button changes the callers check next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(Activity a, int id) {
        return (Button) a.findViewById(id);
    }

    private static String storedStep() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.evrotia.ninegride", 0)
                .getString("LOCK_STEP", null);
    }

    @Test
    public void patternDrawnTwiceIsStored() {
        CreatePatternActivity a = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        Screen screen = (Screen) a.findViewById(R.id.screen);
        // The right button stays disabled until a valid first path has been drawn.
        assertFalse(button(a, R.id.button_right).isEnabled());
        draw(screen, TOP_ROW_THEN_RIGHT);
        assertTrue(button(a, R.id.button_right).isEnabled());
        button(a, R.id.button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click moves to the confirm step: the right button is relabelled "确认" and disabled
        // until the path is drawn again.
        assertEquals("确认", button(a, R.id.button_right).getText().toString());
        assertFalse(button(a, R.id.button_right).isEnabled());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Everything printed while the confirming path is drawn and saved is captured here. The
        // finally block restores System.out even if an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            draw(screen, TOP_ROW_THEN_RIGHT);
            assertTrue(button(a, R.id.button_right).isEnabled());
            button(a, R.id.button_right).performClick();
        } finally {
            System.setOut(out);
        }
        assertTrue(a.isFinishing());
        // The stored value lists the point numbers in drawing order, so the path 1, 2, 3, 6 is
        // kept as "1236".
        assertEquals("1236", storedStep());
        // the pattern is a secret: it never goes to the log
        assertFalse(printed.toString().contains("1236"));
    }

    @Test
    public void fewerThanFourPointsAsksToRetry() {
        CreatePatternActivity a = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        Screen screen = (Screen) a.findViewById(R.id.screen);
        // Three points are one fewer than a pattern needs, so the left button becomes "重试" and the
        // right button stays off.
        draw(screen, 1, 2, 3);
        assertEquals("重试", button(a, R.id.button_left).getText().toString());
        assertTrue(button(a, R.id.button_left).isEnabled());
        assertFalse(button(a, R.id.button_right).isEnabled());
        ScreenLoop.run(screen, 20);
        button(a, R.id.button_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the extra passes, pressing the left button restores "取消" without closing the
        // activity.
        assertEquals("取消", button(a, R.id.button_left).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void differentSecondPatternIsNotConfirmedAndCancelStoresNothing() {
        CreatePatternActivity a = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        Screen screen = (Screen) a.findViewById(R.id.screen);
        draw(screen, TOP_ROW_THEN_RIGHT);
        button(a, R.id.button_right).performClick();
        draw(screen, LEFT_COLUMN_THEN_BOTTOM);
        // A second path that differs from the first never enables confirmation, and the left
        // button stays available to back out.
        assertFalse(button(a, R.id.button_right).isEnabled());
        assertTrue(button(a, R.id.button_left).isEnabled());
        button(a, R.id.button_left).performClick();
        assertTrue(a.isFinishing());
        // Cancelling after a mismatch finishes the activity and leaves LOCK_STEP unset, so
        // storedStep() gets its null default.
        assertNull(storedStep());
    }

    private static Finger lockScreen(String storedStep) {
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Global.SharedPreferences_name, 0);
        // unlock_style "1" is the style these tests use for the grid. With storedStep null no
        // LOCK_STEP is written, so it looks as if no pattern was ever recorded.
        sp.edit().putString("unlock_style", "1").commit();
        if (storedStep != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.evrotia.ninegride", 0)
                    .edit().putString("LOCK_STEP", storedStep).commit();
        }
        return Robolectric.buildActivity(Finger.class).setup().get();
    }

    private static void touchLockIcon(FingerSurface s) {
        // A press and release 5 px inside the bottom-right corner of the lock surface, where these
        // tests expect the lock icon.
        Frames.touch(s, MotionEvent.ACTION_DOWN, s.getWidth() - 5, s.getHeight() - 5, 0.1f);
        Frames.touch(s, MotionEvent.ACTION_UP, s.getWidth() - 5, s.getHeight() - 5, 0.1f);
    }

    /** Draws a path on the lock screen's grid, one frame after each touch. */
    private static void unlock(FingerSurface s, int... points) {
        // On the lock screen the grid is offset vertically by its component's iY, so every y is
        // shifted by it while x is used as it stands.
        float top = s.comp.iY;
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            Frames.touch(s, action, x(points[i]), top + y(points[i]), 0.1f);
            Frames.lockScreen(s, 1);
        }
        int last = points[points.length - 1];
        Frames.touch(s, MotionEvent.ACTION_UP, x(last), top + y(last), 0.1f);
        // Twenty frames after the release let the result of the attempt show before the caller's
        // asserts or the next attempt.
        Frames.lockScreen(s, 20);
    }

    @Test
    public void lockIconWithoutPatternOpensRecording() {
        Finger finger = lockScreen(null);
        touchLockIcon(finger.fingerSurface);
        assertEquals(CreatePatternActivity.class.getName(),
                shadowOf(finger).getNextStartedActivity().getComponent().getClassName());
        // With no recorded pattern the grid is not shown, and the icon opens the recording
        // activity instead.
        assertFalse(finger.fingerSurface.isShowComp());
    }

    @Test
    public void storedPatternUnlocks() {
        Finger finger = lockScreen("1236");
        touchLockIcon(finger.fingerSurface);
        assertTrue(finger.fingerSurface.isShowComp());
        unlock(finger.fingerSurface, LEFT_COLUMN_THEN_BOTTOM);
        // The wrong path 1, 4, 7, 8 leaves Finger open, while the stored 1, 2, 3, 6 finishes it
        // with RESULT_OK.
        assertFalse(finger.isFinishing());
        unlock(finger.fingerSurface, TOP_ROW_THEN_RIGHT);
        assertTrue(finger.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finger).getResultCode());
    }

    @Test
    public void sixthFailureLocksTheGridFor30Seconds() throws Exception {
        Finger finger = lockScreen("1236");
        FingerSurface s = finger.fingerSurface;
        touchLockIcon(s);
        // Six wrong attempts in a row bring up the lockout dialog.
        for (int i = 0; i < 6; i++) {
            unlock(s, LEFT_COLUMN_THEN_BOTTOM);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        // Back leaves the dialog showing, and only its positive button closes it.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        unlock(s, TOP_ROW_THEN_RIGHT);
        assertFalse(finger.isFinishing());
        // Right after the dialog closes, even the correct path is refused while the grid draws the
        // "秒后重试" text.
        assertTrue(Frames.drewText(Frames.lockScreen(s, 1), "秒后重试"));

        // the lockout runs on the wall clock
        long start = System.currentTimeMillis();
        // Renders one frame every 250 ms until the text is gone or 40000 ms have passed. The later
        // check for at least 29000 ms leaves a second of slack under the 30 second lockout.
        while (Frames.drewText(Frames.lockScreen(s, 1), "秒后重试")
                && System.currentTimeMillis() - start < 40000) {
            Thread.sleep(250);
        }
        assertTrue(System.currentTimeMillis() - start >= 29000);
        unlock(s, TOP_ROW_THEN_RIGHT);
        assertTrue(finger.isFinishing());
    }
}
