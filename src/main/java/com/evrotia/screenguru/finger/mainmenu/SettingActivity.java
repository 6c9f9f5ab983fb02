/*
 * Keeps the unlock settings screen consistent with the chosen unlock style. onCreate loads the
 * preference XML, registers this activity as a change listener and applies init once; onDestroy
 * unregisters it. init reads the stored style index, enables exactly one of the two dependent
 * preferences (or neither for style 0), and writes the style's label into the summary of the first
 * preference.
 */
package com.evrotia.screenguru.finger.mainmenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.evrotia.screenguru.finger.R;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Indexed by the integer value stored under unlock_style, so entry positions must match the
	 * stored values 0, 1 and 2.
	 */
	private static final String [] STR_UNLOCK_STYLE = {"无","九宫点阵解锁", "手势解锁"};
	private static final String KEY_UNLOCK_STYLE = "unlock_style";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);
		init(sp);
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the registration in onCreate, so the destroyed activity no
		// longer receives change callbacks.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only unlock_style changes refresh the screen; edits to other keys do not alter enabled
		// states or the summary.
		if(key.equals(KEY_UNLOCK_STYLE)){
			init(sharedPreferences);
		}
	}
	
	/*
	 * 根据当前解锁方式启用或禁用对应的设置项，并更新摘要
	 */
	private void init(SharedPreferences sharedPreferences){
		
		// The style is stored as a string, so it is parsed here, defaulting to "0" when nothing is
		// saved; "0" disables both dependent items.
		int index = Integer.parseInt(sharedPreferences.getString(KEY_UNLOCK_STYLE, "0"));
		
		// Relies on the first item of the screen being a category whose children 1 and 2 are the
		// style-specific settings.
		PreferenceCategory cat =  (PreferenceCategory) this.getPreferenceScreen().getPreference(0);
		if(index == 0){
			Preference p = cat.getPreference(1);
			p.setEnabled(false);
			p.setSelectable(false);
			p = cat.getPreference(2);
			p.setEnabled(false);
			p.setSelectable(false);
		}else if(index == 1){
			Preference p = cat.getPreference(1);
			p.setEnabled(true);
			p.setSelectable(true);
			p = cat.getPreference(2);
			p.setEnabled(false);
			p.setSelectable(false);
		}else if(index == 2){
			Preference p = cat.getPreference(1);
			p.setEnabled(false);
			p.setSelectable(false);
			p = cat.getPreference(2);
			p.setEnabled(true);
			p.setSelectable(true);
		}
		Preference p = cat.getPreference(0);
		p.setSummary("当前方式："+STR_UNLOCK_STYLE[index]);
	}
}
