/*
 * Full-screen activity that shows a FingerSurface as a lock screen and keeps the system keyguard
 * disabled while it is visible. onCreate records the screen size in Global, then attaches a
 * nine-grid unlock component or none depending on the stored unlock_style preference. onStart
 * registers this activity as the preferred home activity on a background thread, and onStop clears
 * this package's preferred activities again. Every key event is consumed, and the activity
 * finishes when a GET_CODE request returns RESULT_OK.
 */
package com.evrotia.screenguru.finger;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.evrotia.screenguru.finger.unlock9grid.NineGrideComponent;

import java.util.List;

public class Finger extends Activity {
	
	public static Finger finger;
	
	public FingerSurface fingerSurface = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = this.getSharedPreferences(
				Global.SharedPreferences_name, Context.MODE_PRIVATE);
		
		// //////////////////////////////////////////////////////////////////////////////////
		// 去掉标题栏和顶栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The size is copied into Global before the surface is built, because Clock.initial reads
		// it from there.
		this.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		this.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		Global.ScreenWidth = SCREEN_WIDTH;
		Global.ScreenHeight = SCREEN_HEIGHT;

		fingerSurface = new FingerSurface(this);

		// The preference is stored as a string; style "1" selects the nine-grid, and any other
		// number selects no component. A non-numeric value makes parseInt throw.
		int index = Integer.parseInt(sp.getString("unlock_style", "0"));
		fingerSurface.setUnlockType(index);
		if (index == 1) {
			
		 	// The grid spans the full width and starts ScreenWidth + 50 px above the bottom, e.g.
		 	// y = 800 - 480 - 50 = 270 on a 480x800 screen.
		 	nine_gride = new NineGrideComponent(this, 1, 0, Global.ScreenHeight
					- Global.ScreenWidth - 50, Global.ScreenWidth,
					Global.ScreenHeight);

			nine_gride.getStatusFromStore();
			fingerSurface.setComp(nine_gride);

		} else {
			fingerSurface.setComp(null);
		}

		this.setContentView(fingerSurface);
	}

	NineGrideComponent nine_gride;

	public static int SCREEN_HEIGHT;

	public static int SCREEN_WIDTH;

	/**
	 * Request code that onActivityResult checks before finishing this activity.
	 */
	public static final int GET_CODE = 1;
	/** 关闭键盘锁屏 */
	
	KeyguardManager.KeyguardLock mKeyguardLock;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (nine_gride != null) {
			// Reloads the grid's saved state each time the activity returns to the foreground.
			nine_gride.getStatusFromStore();
		}
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Finger.KEYGUARD_SERVICE);
		// The lock is kept in a field here, unlike the local locks in onStart and onStop.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Finger.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();

		// The home registration runs off the main thread; onStart does not wait for it to finish.
		new SetPreferredHomeThread().start();
		
		finger = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Finger.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("");
			mKeyguardLock.disableKeyguard();
			
			PackageManager pm = this.getPackageManager();
			// Removes the preferred-activity entries for this package, undoing the home preference
			// set by SetPreferredHomeThread; any failure is only printed.
			pm.clearPackagePreferredActivities(this.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 将Finger设为默认主页 */
	class SetPreferredHomeThread extends Thread {
		@Override
		public void run() {
			PackageManager pm = getPackageManager();
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_HOME);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Matches the main home intent with default category at system-high priority.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ComponentName component = new ComponentName(getPackageName(),
					Finger.class.getName());
			List<ResolveInfo> infos = pm.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// Lists every activity that currently answers the home intent as the candidate set;
			// entries with a null package name stay null in the array.
			ComponentName[] components = new ComponentName[infos.size()];
			for (int i = 0; i < infos.size(); i++) {
				ResolveInfo r = infos.get(i);
				if (r.activityInfo.packageName != null) {
					ComponentName comp = new ComponentName(
							r.activityInfo.packageName, r.activityInfo.name);
					components[i] = comp;
				}
			}
			// Makes this Finger activity the preferred choice among those candidates.
			pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
					components, component);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_CODE && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press, so keys such as Back get no default handling.
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key releases are consumed in the same way.
		return true;
	}
}
