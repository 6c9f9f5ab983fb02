/*
 * Robolectric tests of GatherFinger, the screen that records sample presses. Long presses go to
 * its GatherView through Frames, grid frames are drawn with Frames.gather, and the tests check the
 * sample count, the sizes stored in SharedPreferences, and that back asks before storing.
 */
package com.evrotia.screenguru.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GatherFingerTest {

    private static GatherView viewOf(GatherFinger activity) {
        // The GatherView is the first child of the activity's content frame.
        return (GatherView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void threeLongPressesStoreTheSamples() {
        GatherFinger activity = Robolectric.buildActivity(GatherFinger.class).setup().get();
        // A dialog is already showing once setup returns.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final GatherView view = viewOf(activity);
        for (int i = 0; i < 3; i++) {
            // GatherCount grows by one for each completed long press.
            assertEquals(i, view.grideline.GatherCount);
            Frames.longPress(view, view.grideline, 0.1f, 0.2f, () -> Frames.gather(view, 45));
            // 20 more frames after each lift let the grid settle before the next press.
            Frames.gather(view, 20);
        }
        assertEquals(3, view.grideline.GatherCount);
        // After the third sample, 21 more frames are needed before isProcessOk turns true, and the
        // activity stays open.
        Frames.gather(view, 21);
        assertTrue(view.grideline.isProcessOk);
        assertFalse(activity.isFinishing());

        // A touch anywhere after processing finishes the activity and stores 3 samples. Sizes
        // 0.1..0.2 are stored as 100..200.
        Frames.touch(view, MotionEvent.ACTION_DOWN, 10, 10, 0.1f);
        assertTrue(activity.isFinishing());
        SharedPreferences sp = activity.getSharedPreferences(Global.SharedPreferences_name, 0);
        assertEquals(3, sp.getInt(Global.SharedPreferences_gather_time, 0));
        assertEquals(100f, sp.getFloat(Global.SharedPreferences_avg_size_min, 0), 0.01f);
        assertEquals(200f, sp.getFloat(Global.SharedPreferences_avg_size_max, 0), 0.01f);
    }

    @Test
    public void pressLiftedBeforeTheScanEndsStoresNoSample() {
        GatherFinger activity = Robolectric.buildActivity(GatherFinger.class).setup().get();
        final GatherView view = viewOf(activity);
        // Held for only 10 frames, so no sample is counted even after 40 more frames.
        Frames.longPress(view, view.grideline, 0.1f, 0.2f, () -> Frames.gather(view, 10));
        Frames.gather(view, 40);
        assertEquals(0, view.grideline.GatherCount);
    }

    @Test
    public void backWithFewerThanThreeSamplesAsksThenStores() {
        GatherFinger activity = Robolectric.buildActivity(GatherFinger.class).setup().get();
        // Back with zero samples shows a dialog instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click. After that, the activity is finishing and the size range
        // has been written.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences(Global.SharedPreferences_name, 0)
                .contains(Global.SharedPreferences_avg_size_max));
    }
}
