/*
 * Tests of Help, PreviewActivity and SettingActivity. Help is opened from the main menu and from
 * the lock screen, and its theme is checked for each. The preview gallery's selection is checked
 * against its three dots. The settings list is clicked by position to check which items are
 * enabled, what each one opens and which preference keys the switches flip.
 */
package com.evrotia.screenguru.finger.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrotia.screenguru.finger.Finger;
import com.evrotia.screenguru.finger.Frames;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.evrotia.screenguru.finger.unlock9grid.CreatePatternActivity;
import com.evrotia.screenguru.finger.unlockgesture.CreateGestureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPreviewSettingTest {

    /**
     * True only when the theme resolves windowIsTranslucent and its value is nonzero.
     */
    private static boolean translucent(Help help) {
        TypedValue v = new TypedValue();
        return help.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, v, true)
                && v.data != 0;
    }

    @Test
    public void helpOpensFromMenuAndLockScreenAndBackCloses() {
        StartScreenActivity menu = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        // Reuses the down-and-up touch at (5, 5) from StartScreenActivityTest.
        StartScreenActivityTest.touch(menu.findViewById(R.id.help));
        Help fromMenu = Robolectric.buildActivity(Help.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
        // Opened from the menu, Help is opaque. Opened from the lock screen with the
        // startfrom_finger extra, it is translucent.
        assertFalse(translucent(fromMenu));
        fromMenu.findViewById(R.id.back).performClick();
        assertTrue(fromMenu.isFinishing());

        Finger finger = Robolectric.buildActivity(Finger.class).setup().get();
        // A touch at the lock surface's bottom-left corner (5, height - 5) starts Help.
        Frames.touch(finger.fingerSurface, MotionEvent.ACTION_DOWN, 5,
                finger.fingerSurface.getHeight() - 5, 0.1f);
        Intent i = shadowOf(finger).getNextStartedActivity();
        assertEquals(Help.startfrom_finger, i.getIntExtra(Help.startFrom, 0));
        Help fromLock = Robolectric.buildActivity(Help.class, i).setup().get();
        assertTrue(translucent(fromLock));
        fromLock.findViewById(R.id.back).performClick();
        assertTrue(fromLock.isFinishing());
    }

    private static int drawableOf(PreviewActivity p, int id) {
        // The resource id that the ImageView's drawable was created from.
        return shadowOf(((ImageView) p.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectedPreviewLightsItsDot() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Gallery gallery = (Gallery) preview.findViewById(R.id.preview_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        gallery.setSelection(1);
        // Runs the selection callback posted by setSelection. After that, only the second dot
        // shows R.drawable.on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.off, drawableOf(preview, R.id.spot_one));
        assertEquals(R.drawable.on, drawableOf(preview, R.id.spot_two));
        assertEquals(R.drawable.off, drawableOf(preview, R.id.spot_three));
        preview.findViewById(R.id.back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void unlockStyleEnablesItsItem() {
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListPreference style = (ListPreference) set.findPreference("unlock_style");
        // Items 1 and 2 of the first category are the pattern and gesture entries.
        PreferenceCategory cat = (PreferenceCategory) set.getPreferenceScreen().getPreference(0);
        String[] names = { "无", "九宫点阵解锁", "手势解锁" };
        // Values are set in the order 1, 2, 0, so the last one stored is "0". Each value enables
        // only its own item and puts names[i] in the summary.
        for (int i : new int[] { 1, 2, 0 }) {
            style.setValue(String.valueOf(i));
            assertEquals(i == 1, cat.getPreference(1).isEnabled());
            assertEquals(i == 2, cat.getPreference(2).isEnabled());
            assertEquals("当前方式：" + names[i], style.getSummary());
        }
        assertEquals("0", set.getSharedPreferences(Global.SharedPreferences_name, 0)
                .getString("unlock_style", null));
    }

    @Test
    public void itemsOpenTheirRecordingScreens() {
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = set.getListView();
        ((ListPreference) set.findPreference("unlock_style")).setValue("1");
        // List positions count the category row. With style 1, position 2 opens
        // CreatePatternActivity, while position 3 is disabled and starts nothing. With style 2,
        // position 3 opens CreateGestureActivity.
        list.performItemClick(null, 2, 2);
        assertEquals(CreatePatternActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 3, 3);
        assertEquals(null, shadowOf(set).getNextStartedActivity());

        ((ListPreference) set.findPreference("unlock_style")).setValue("2");
        list.performItemClick(null, 3, 3);
        assertEquals(CreateGestureActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesWriteWhatTheLockScreenReads() {
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences sp = set.getSharedPreferences(Global.SharedPreferences_name, 0);
        ListView list = set.getListView();
        String[] keys = { "yincangzhuangtailan", "kaiqizhengdong", "kaiqishengying" };
        // Defaults of the three switches. A click on positions 5, 6 and 7 flips each one, so each
        // stored value ends opposite its default.
        boolean[] defaults = { true, false, false };
        for (int i = 0; i < keys.length; i++) {
            Preference p = set.findPreference(keys[i]);
            list.performItemClick(null, 5 + i, 5 + i);
            assertEquals(p.getKey(), keys[i]);
            assertEquals(!defaults[i], sp.getBoolean(keys[i], defaults[i]));
        }
    }
}
