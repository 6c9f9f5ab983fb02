/*
 * Hosts the fingerprint-gathering view in a full-screen window. It records the display size in
 * both its own and Global static fields before creating the GatherView. The back key is handled by
 * reading the number of stored gather sessions. With fewer than three, a confirmation dialog is
 * shown, and accepting it stores the view's data and closes the activity. Other keys are consumed.
 */
package com.evrotia.screenguru.finger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class GatherFinger extends Activity {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	private GatherView gatherview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set before the GatherView is constructed, so the view sees the current display size.
		Global.ScreenWidth = SCREEN_WIDTH = getWindowManager()
				.getDefaultDisplay().getWidth();
		Global.ScreenHeight = SCREEN_HEIGHT = getWindowManager()
				.getDefaultDisplay().getHeight();
		gatherview = new GatherView(this);
		setContentView(gatherview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("keyCode---> " + keyCode);
			SharedPreferences sp = getSharedPreferences(
					Global.SharedPreferences_name, Context.MODE_PRIVATE);
			Log.d("time", String.valueOf(sp.getInt(
					Global.SharedPreferences_gather_time, 0)));
			if (sp.getInt(Global.SharedPreferences_gather_time, 0) < 3) {
				showInfo();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
				System.out.println("back--------runt");
			}
		}

		else {
			// Any key other than back is swallowed and does nothing.
			ret = true;
		}

		return ret;
	}

	protected AlertDialog alertDialog = null;
	protected AlertDialog.Builder builder = null;

	/**
	 * A new builder and dialog are made on each back press. The positive button saves whatever was
	 * gathered before finishing, and the negative button only closes the dialog.
	 */
	public void showInfo() {
		builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.setTitle("指纹采集未完成");
		alertDialog.setMessage("如果不提供指纹样本,任何人都可以解锁,你确定退出吗?");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						gatherview.storeData();
						finish();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

		try {
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
