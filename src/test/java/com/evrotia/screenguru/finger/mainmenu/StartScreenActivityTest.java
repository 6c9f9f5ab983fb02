/*
 * Tests of StartScreenActivity, the main menu. launch resolves the package's launcher activity and
 * starts it as the launcher would. The tests check the button texts, that the turn button switches
 * the screen saver on and off, how focus changes a button's text colour, and that the menu items
 * do what the buttons do. setUp resets the static ScreenService.isRunning so that one test's state
 * does not carry into the next.
 */
package com.evrotia.screenguru.finger.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.screenguru.finger.GatherFinger;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.evrotia.screenguru.finger.service.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static flag, so it is reset before every test.
        ScreenService.isRunning = false;
    }

    /** Starts the activity the launcher lists for this package, as the launcher does. */
    private StartScreenActivity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity must resolve for this package.
        assertEquals(1, found.size());
        // Loaded by its manifest name, so the cast below fails if the launcher entry is not
        // StartScreenActivity.
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) launcher;
        return (StartScreenActivity) Robolectric.buildActivity(type, main).setup().get();
    }

    /**
     * DOWN and then UP 50 ms later at (5, 5), enough for the view to fire its click.
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    private static String text(View button) {
        // Each menu button is a layout whose label is the center_text child.
        return ((TextView) button.findViewById(R.id.center_text)).getText().toString();
    }

    private static int textColor(View button) {
        return ((TextView) button.findViewById(R.id.center_text)).getCurrentTextColor();
    }

    @Test
    public void launcherStartsTheMainMenu() throws Exception {
        StartScreenActivity menu = launch();
        int[] buttons = { R.id.turn, R.id.preView, R.id.set, R.id.help, R.id.downloadMore, R.id.back };
        // The labels contain full-width spaces, so they are compared exactly as shown.
        String[] texts = { "打开屏保", "预览屏保", "设　　置", "帮　　助", "下载更多", "退　　出" };
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(texts[i], text(menu.findViewById(buttons[i])));
        }
    }

    @Test
    public void turnSwitchesTheScreenSaverOnAndOff() throws Exception {
        StartScreenActivity menu = launch();
        ShadowApplication shadowApp = shadowOf(app);
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        // Broadcasts already sent are skipped, so the one from this touch is found at index
        // before.
        int before = broadcasts.size();

        // Turning on sets ISSTARTED, starts GatherFinger, broadcasts SCREEN_SAVER_OPEN with tag
        // "Finger", starts ScreenService and changes the label.
        touch(menu.findViewById(R.id.turn));
        SharedPreferences sp = app.getSharedPreferences(Global.SharedPreferences_name, 0);
        assertTrue(sp.getBoolean(StartScreenActivity.ISSTARTED, false));
        assertEquals(GatherFinger.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        Intent open = shadowApp.getBroadcastIntents().get(before);
        assertEquals(ScreenService.SCREEN_SAVER_OPEN, open.getAction());
        assertEquals("Finger", open.getStringExtra("tag"));
        assertEquals(ScreenService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals("关闭屏保", text(menu.findViewById(R.id.turn)));

        // A second touch clears ISSTARTED, stops ScreenService and restores the label.
        touch(menu.findViewById(R.id.turn));
        assertFalse(sp.getBoolean(StartScreenActivity.ISSTARTED, true));
        assertEquals(ScreenService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals("打开屏保", text(menu.findViewById(R.id.turn)));
    }

    @Test
    public void focusedButtonLooksDifferent() throws Exception {
        StartScreenActivity menu = launch();
        View set = menu.findViewById(R.id.set);
        View help = menu.findViewById(R.id.help);
        // The focused button's colour differs. Once focus moves to help, set has the same colour
        // as the unfocused preView again.
        set.requestFocus();
        assertNotEquals(textColor(set), textColor(help));
        help.requestFocus();
        assertEquals(textColor(set), textColor(menu.findViewById(R.id.preView)));
        assertNotEquals(textColor(set), textColor(help));
    }

    @Test
    public void menuItemsRunTheButtonsActions() throws Exception {
        StartScreenActivity menu = launch();
        // menu_set opens SettingActivity, just as the set button does.
        shadowOf(menu).clickMenuItem(R.id.menu_set);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        touch(menu.findViewById(R.id.set));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        shadowOf(menu).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(menu).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // menu_help passes startfrom_set, which is not the value the lock screen sends.
        assertEquals(Help.startfrom_set, help.getIntExtra(Help.startFrom, 0));

        // menu_open switches the screen saver on, as the turn button does.
        shadowOf(menu).clickMenuItem(R.id.menu_open);
        assertTrue(app.getSharedPreferences(Global.SharedPreferences_name, 0)
                .getBoolean(StartScreenActivity.ISSTARTED, false));
    }
}
