/*
 * Robolectric tests of the Finger lock screen. Each test builds the activity and drives its
 * FingerSurface by hand through Frames: it sends touches and draws frames on a bitmap. It then
 * checks whether the activity finishes, what text was drawn, what vibrated or played, how many
 * refresh threads run, and whether Finger is the preferred home entry. Sample count and size range
 * written to SharedPreferences before the build set the range that a press is checked against.
 * Tests that change global state, such as the default time zone or the static MediaPlayer create
 * listener, put it back in finally or tearDown.
 */
package com.evrotia.screenguru.finger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FingerTest {
    /**
     * The app's preferences file named Global.SharedPreferences_name. Samples and switches are
     * written here before the activity is built, so its onCreate already sees them.
     */
    private SharedPreferences sp;
    /**
     * Shadows of every MediaPlayer created while a test runs, collected by the create listener set
     * in setUp.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        sp = RuntimeEnvironment.getApplication().getSharedPreferences(Global.SharedPreferences_name, 0);
        // Registered before any activity is built so that players created during onCreate are
        // caught as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // The listener is static, so without this reset later tests would keep adding to this
        // instance's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Three samples whose size ranges averaged 100..200 (sizes 0.1 to 0.2). */
    private void storeSamples() {
        // commit writes synchronously, so an activity built on the next line reads these values.
        sp.edit().putInt(Global.SharedPreferences_gather_time, 3)
                .putFloat(Global.SharedPreferences_avg_size_min, 100)
                .putFloat(Global.SharedPreferences_avg_size_max, 200).commit();
    }

    /**
     * A long press at the grid's centre whose touch size goes from fromSize on DOWN to toSize on
     * MOVE. heldFrames lock-screen frames are drawn while the finger is still down, and then the
     * finger is lifted.
     */
    private static void press(final FingerSurface s, float fromSize, float toSize, final int heldFrames) {
        Frames.longPress(s, s.grideline, fromSize, toSize, () -> Frames.lockScreen(s, heldFrames));
    }

    @Test
    public void longPressUnlocksAfterTheDotsAndLines() {
        // With no samples stored, still open 4 frames after the lift but finished by 24. This pins
        // the unlock to somewhere in frames 5 to 24 after lifting.
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        press(finger.fingerSurface, 0.1f, 0.2f, 45);
        Frames.lockScreen(finger.fingerSurface, 4);
        assertFalse(finger.isFinishing());
        Frames.lockScreen(finger.fingerSurface, 20);
        assertTrue(finger.isFinishing());
    }

    @Test
    public void pressLiftedBeforeTheScanEndsKeepsItLocked() {
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        // Held for only 20 frames, not the 45 used above, and 60 frames later the screen is still
        // locked.
        press(finger.fingerSurface, 0.1f, 0.2f, 20);
        Frames.lockScreen(finger.fingerSurface, 60);
        assertFalse(finger.isFinishing());
    }

    @Test
    public void pressOutsideTheStoredSizeRangeFails() {
        // Stored range is 100..200. A press of constant size 0.1 spans only 100..100.
        storeSamples();
        // Vibration is switched on so that the failure can be checked on the Vibrator at the end.
        sp.edit().putBoolean("kaiqizhengdong", true).commit();
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        press(finger.fingerSurface, 0.1f, 0.1f, 45);
        // All 40 frames after the lift are drawn onto one canvas, so drewText finds the text if
        // any of those frames drew it.
        assertTrue(Frames.drewText(Frames.lockScreen(finger.fingerSurface, 40), "指纹扫描失败"));
        assertFalse(finger.isFinishing());
        Vibrator vibrator = (Vibrator) finger.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(FingerSurface.pattern, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once and does not loop.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void pressInsideTheStoredSizeRangeUnlocksWithSound() {
        storeSamples();
        sp.edit().putBoolean("kaiqishengying", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Registers the resource URI of R.raw.access with a 200 ms duration and no preparation
        // delay, so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.access), new ShadowMediaPlayer.MediaInfo(200, 0));
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        // Sizes 0.1 to 0.21 give a range a little wider than the stored 100..200, and it is still
        // accepted.
        press(finger.fingerSurface, 0.1f, 0.21f, 45);
        // the surface, and so its frames, end with the activity
        for (int f = 0; f < 40 && !finger.isFinishing(); f++) {
            Frames.lockScreen(finger.fingerSurface, 1);
        }
        assertTrue(finger.isFinishing());
        // Exactly one player was created, and it was started on R.raw.access.
        assertEquals(1, players.size());
        assertEquals(R.raw.access, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void clockShowsPmAtNoon() {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 12:30
        long offset = (12 * 3600000L + 1800000L - System.currentTimeMillis() % 86400000L) % 86400000L;
        // The raw offset from % lies in (-24 h, 24 h) and is shifted into [-12 h, 12 h). For
        // example, at 00:10 UTC it is 44400000, which is at least 12 h, so it becomes -42000000
        // (UTC-11:40), where it is 12:30.
        if (offset >= 43200000L) {
            offset -= 86400000L;
        } else if (offset < -43200000L) {
            offset += 86400000L;
        }
        // A fixed-offset zone with no daylight rules, so the default zone reads 12:30 now.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
        try {
            FingerSurface s = Robolectric.buildActivity(Finger.class).setup().get().fingerSurface;
            Frames.lockScreen(s, 1);
            // At half past noon the clock reads hour 12 and PM, not hour 0.
            assertEquals(12, s.clock.hour);
            assertFalse(s.clock.isAM);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Counts live threads whose stack holds any frame of a nested or anonymous FingerSurface
     * class. The break counts each thread at most once.
     */
    private static int refreshThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(FingerSurface.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void surfaceChangedAgainOrRecreatedKeepsOneRefreshThread() throws Exception {
        FingerSurface s = Robolectric.buildActivity(Finger.class).setup().get().fingerSurface;
        SurfaceHolder h = s.getHolder();
        // Created, changed twice, destroyed and then recreated and changed again. Only one refresh
        // thread may be left running after this.
        s.surfaceCreated(h);
        s.surfaceChanged(h, 0, 480, 800);
        s.surfaceChanged(h, 0, 480, 800);
        s.surfaceDestroyed(h);
        s.surfaceCreated(h);
        s.surfaceChanged(h, 0, 480, 800);
        // Gives new threads time to start and stopped ones time to exit before counting.
        Thread.sleep(300);
        assertEquals(1, refreshThreads());
        assertTrue(FingerSurface.isRun);
        s.surfaceDestroyed(h);
        Thread.sleep(300);
        assertEquals(0, refreshThreads());
    }

    @Test
    public void keysAreSwallowed() {
        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        // A full BACK down and up is dispatched, and the activity stays open.
        finger.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finger.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(finger.isFinishing());
    }

    private static int preferred(PackageManager pm) {
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        // Fills two parallel lists, so filters.get(i) belongs to activities.get(i).
        pm.getPreferredActivities(filters, activities, null);
        int homes = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).hasCategory("android.intent.category.HOME")
                    && activities.get(i).getClassName().equals(Finger.class.getName())) {
                homes++;
            }
        }
        return homes;
    }

    @Test
    public void itIsThePreferredHomeWhileStarted() throws Exception {
        ActivityController<Finger> controller = Robolectric.buildActivity(Finger.class).setup();
        PackageManager pm = controller.get().getPackageManager();
        long until = SystemClock.currentThreadTimeMillis() + 5000;
        // Polls every 20 ms for up to 5000 ms by SystemClock.currentThreadTimeMillis, because the
        // HOME entry may appear after setup returns.
        while (preferred(pm) == 0 && SystemClock.currentThreadTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(1, preferred(pm));
        // Once the activity is paused and stopped, the entry must be gone.
        controller.pause().stop();
        assertEquals(0, preferred(pm));
    }
}
