/*
 * Builds the screen saver's start menu: six buttons (turn, preview, settings, help, download,
 * back), each a compound view whose left, center and right images are swapped to show whether it
 * has focus. onCreate first decodes the shared bitmaps into Global, then wires one focus listener
 * and one touch listener to every button; focus changes redraw a button, and a touch release
 * activates whichever view holds focus. The on/off state lives in SharedPreferences under
 * ISSTARTED, and turnOnClick flips it together with the keyguard lock and ScreenService. The
 * options menu and the hardware keys route to the same click handlers.
 */
package com.evrotia.screenguru.finger.mainmenu;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.screenguru.finger.GatherFinger;
import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.evrotia.screenguru.finger.service.ScreenService;

public class StartScreenActivity extends Activity {
	/**
	 * Preference key for the saved on/off flag; it is read and written only through the activity's
	 * SharedPreferences file named by Global.
	 */
	public static final String ISSTARTED = "isStart";

	private View turn = null;

	private View preView = null;

	private View set = null;

	private View help = null;

	private View downloadMore = null;

	private View back = null;

	/**
	 * One listener instance is shared by all six buttons; it tells them apart by the View passed
	 * in.
	 */
	private myOnTouchListener onTouch = null;

	/**
	 * Cached copy of the flag, refreshed by setButtonStatus and backOnclick; turnOnClick reads
	 * preferences directly instead.
	 */
	private boolean isStarted = false;

	/**
	 * Opened in onCreate; several methods re-fetch it, and isStarted and the setStartStatus
	 * methods quietly do nothing useful while it is null.
	 */
	private SharedPreferences share = null;

	private onfocuschange myfocus = null;

	/**
	 * Title pushed into the first options-menu item by onPrepareOptionsMenu; it is kept equal to
	 * one of the two constants below so the menu matches the turn button.
	 */
	private String menu_text = null;

	private static final String menu_close = "关闭";

	private static final String menu_open = "打开";

	/** The lock that turning the saver on disables; turning it off re-enables the same lock. */
	private static KeyguardLock keyguardLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startscreen);
		// Runs before any setButton call, because the button painters read the Global bitmaps and
		// would draw null images otherwise.
		initialRes();
		share = getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		myfocus = new onfocuschange();
		onTouch = new myOnTouchListener();
		turn = findViewById(R.id.turn);
		preView = findViewById(R.id.preView);
		set = findViewById(R.id.set);
		help = findViewById(R.id.help);
		downloadMore = findViewById(R.id.downloadMore);
		back = findViewById(R.id.back);
		// Paints every button in its unfocused skin; the turn button at this point still shows
		// whatever text and right-hand icon the layout gives it.
		setButton(turn);
		setButton(preView);
		setButton(set);
		setButton(help);
		setButton(downloadMore);
		setButton(back);

		// All six share the same listener, which just repaints the view so the highlight follows
		// focus.
		turn.setOnFocusChangeListener(myfocus);
		preView.setOnFocusChangeListener(myfocus);
		set.setOnFocusChangeListener(myfocus);
		help.setOnFocusChangeListener(myfocus);
		downloadMore.setOnFocusChangeListener(myfocus);
		back.setOnFocusChangeListener(myfocus);

		turn.setOnTouchListener(onTouch);
		preView.setOnTouchListener(onTouch);
		set.setOnTouchListener(onTouch);
		help.setOnTouchListener(onTouch);
		downloadMore.setOnTouchListener(onTouch);
		back.setOnTouchListener(onTouch);

		// Runs last so the turn button's label, icon and menu_text reflect the saved flag rather
		// than the layout defaults.
		setButtonStatus();
	}

	/**
	 * The turn button state comes from the saved ISSTARTED flag, the same flag turnOnClick decides
	 * from.
	 */
	private void setButtonStatus() {
		// Reopens preferences if needed so isStarted does not fall into its null branch and report
		// the saver as off.
		if (share == null) {
			share = getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		}
		isStarted = isStarted();
		if (isStarted) {
			setButtonOnNotFocus(turn,
					Global.openscreen_b, "关闭屏保",
					Global.on, View.VISIBLE);
			menu_text = menu_close;

		} else {
			setButtonOnNotFocus(turn,
					Global.openscreen_b, "打开屏保",
					Global.off, View.VISIBLE);
			menu_text = menu_open;
		}
	}

	/**
	 * Toggles the saver: it repaints the turn button with the opposite label (focused skin if it
	 * has focus), persists the new flag, then changes the keyguard and the service. The label is
	 * set before the state change, so the button shows the state the user will get.
	 */
	private void turnOnClick() {
		if (isStarted()) {
			if (turn.isFocused()) {
				setButtonOnFocus(turn, Global.openscreen_l,
						"打开屏保",Global.off, View.VISIBLE);
			} else {
				setButtonOnNotFocus(turn,
						Global.openscreen_b, "打开屏保",
						Global.off, View.VISIBLE);
			}
			menu_text = menu_open;
			// The flag is cleared before the service is stopped, so anything reading ISSTARTED
			// already sees the saver as off.
			setStartStatusOff();
			// Null when the saver was never turned on from this process, since the lock is created
			// only in the turning-on branch.
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
			}
			Intent i = new Intent(StartScreenActivity.this, ScreenService.class);
			stopService(i);
		} else if (!isStarted()) {
			if (turn.isFocused()) {
				setButtonOnFocus(turn, Global.openscreen_l,
						"关闭屏保",Global.on, View.VISIBLE);
			} else {
				setButtonOnNotFocus(turn,
						Global.openscreen_b, "关闭屏保",
						Global.on, View.VISIBLE);
			}
			menu_text = menu_close;

			share = this.getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
			// A stored gather count below 3 (0 when the key is missing) opens GatherFinger first;
			// the saver is still switched on right away, without waiting for that activity to
			// finish.
			if (share.getInt(Global.SharedPreferences_gather_time, 0) < 3) {
				startActivity(new Intent(this, GatherFinger.class));
			}

			setStartStatusOn();

			// Broadcast with a "tag" extra of "Finger" so receivers can tell which saver variant
			// was opened.
			Intent intent = new Intent("com.evrotia.screenguru.SCREEN_SAVER_OPEN");
			intent.putExtra("tag", "Finger");
            sendBroadcast(intent);

			// Disable the system keyguard
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The lock is static and created only once, so a later disable or re-enable acts on
			// the same lock even after this activity is recreated.
			if (keyguardLock == null) {
				keyguardLock = mKeyguardManager.newKeyguardLock("");
			}
			keyguardLock.disableKeyguard();

			Intent i = new Intent(StartScreenActivity.this, ScreenService.class);
			startService(i);
		}
	}

	/**
	 * Both branches call the focused painter, so the result is the same whether or not turn has
	 * focus.
	 */
	public void setButton_turn(View v, Bitmap leftbitmap,
			String centerText, Bitmap rightbitmap, int RightIsShow) {
		if (turn.isFocused()) {// 若获得焦点
			setButtonOnFocus(v, leftbitmap, centerText,
					rightbitmap, RightIsShow);
		} else {// 若启动或失去焦点
			setButtonOnFocus(v, leftbitmap, centerText,
					rightbitmap, RightIsShow);
		}
	}

	/**
	 * commit writes synchronously, so isStarted called right after sees the new value.
	 */
	public void setStartStatusOn() {
		if (share != null) {
			Editor editer = share.edit();
			editer.putBoolean(StartScreenActivity.ISSTARTED, true);
			editer.commit();
		}
	}

	public void setStartStatusOff() {
		if (share != null) {
			Editor editer = share.edit();
			editer.putBoolean(StartScreenActivity.ISSTARTED, false);
			editer.commit();
		}
	}

	/**
	 * Refetches the preferences on every call and returns the stored flag, defaulting to false; if
	 * share is still null it returns false without reading anything.
	 */
	public boolean isStarted() {
		if (share != null) {
			share = getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);

			return share.getBoolean(StartScreenActivity.ISSTARTED, false);
		} else {
			return false;
		}
	}

	private class onfocuschange implements OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			setButton(v);
		}
	}

	/**
	 * A press only moves focus; the action itself fires on release, through onClick on the
	 * window's focused view.
	 */
	private class myOnTouchListener implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			// Consuming ACTION_DOWN is needed; otherwise the view would not get the later MOVE and
			// UP events of the same gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.requestFocus();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				v.clearFocus();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Uses the window's current focus rather than v, so the button that took focus on
				// ACTION_DOWN is the one activated.
				onClick(getWindow().getCurrentFocus());
				return true;
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				// Moves are consumed and ignored, so dragging off a button still activates it on
				// release.
				return true;
			}
			return false;
		}
	}

	/**
	 * Matches by identity against the stored button fields; null or any other view does nothing,
	 * which makes a DPAD press with no focus harmless.
	 */
	public void onClick(View v) {
		if (v == turn) {
			turnOnClick();
		} else if (v == preView) {
			preViewOnClick();
		} else if (v == set) {
			setOnClick();
		} else if (v == help) {
			helpOnClick();
		} else if (v == downloadMore) {
			downloadMoreOnClick();
		} else if (v == back) {
			backOnclick();
		}

	}

	private void preViewOnClick() {
		Intent in = new Intent(this, PreviewActivity.class);
		startActivity(in);
	}

	private void setOnClick() {
		Intent in = new Intent(this, SettingActivity.class);
		startActivity(in);
	}

	private void helpOnClick() {
		startActivity(new Intent(this, Help.class).putExtra(
				Help.startFrom, Help.startfrom_set));
	}

	/**
	 * Opens an external web page through the system's ACTION_VIEW handler.
	 */
	private void downloadMoreOnClick() {
		Uri uri = Uri.parse("http://more-apps.example/");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * The last int is the right-hand icon's View visibility. Only the turn button shows its on/off
	 * icon.
	 */
	private void setButton(View v) {
		switch(v.getId()){
		 case R.id.back:
			 if (back.isFocused()) {
					setButtonOnFocus(back, Global.exit_l, "退　　出",
							Global.off, View.INVISIBLE);
				} else {
					setButtonOnNotFocus(back, Global.exit_b,
							"退　　出",Global.off, View.INVISIBLE);
				}break;
		 // The turn button keeps its current label text and right-hand drawable and only swaps the
		 // focus skin, so the on/off state set by setButtonStatus or turnOnClick survives focus
		 // changes.
		 case R.id.turn:
			 ImageView img = v.findViewById(R.id.button_left);
				img.setImageBitmap(Global.li_left);
				// 设置center
				View center = v.findViewById(R.id.button_center);
				center.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.li_cen));

				TextView textView = center.findViewById(R.id.center_text);
				ImageView img1 = center.findViewById(R.id.center_img_right);

				// The right-hand image is passed as a Drawable because it is read back from the
				// ImageView, which is why the _drable painters exist next to the Bitmap ones.
				if (turn.isFocused()) {// 若获得焦点
					setButtonOnFocus_drable(turn, Global.openscreen_l,
							textView.getText().toString(),
							img1.getDrawable(), View.VISIBLE);
				} else {// 若失去焦点
					setButtonOnNotFocus_drable(turn,
							Global.openscreen_b, textView.getText()
									.toString(), img1.getDrawable(), View.VISIBLE);
				}
			 break;
		 case R.id.preView:
			 if (preView.isFocused()) {
					setButtonOnFocus(preView, Global.preview_l,
							"预览屏保",Global.off, View.INVISIBLE);
				} else {
					setButtonOnNotFocus(preView,
							Global.preview_b, "预览屏保",
							Global.off, View.INVISIBLE);
				}
			 break;
		 case R.id.set:
			 if (set.isFocused()) {
					setButtonOnFocus(set, Global.set_l, "设　　置",
							Global.off, View.INVISIBLE);
				} else {
					setButtonOnNotFocus(set, Global.set_b, "设　　置",
							Global.off, View.INVISIBLE);
				}
			 break;
		 case R.id.help:
			 if (help.isFocused()) {
					setButtonOnFocus(help, Global.help_l, "帮　　助",
							Global.off, View.INVISIBLE);
				} else {
					setButtonOnNotFocus(help, Global.help_b, "帮　　助",
							Global.off, View.INVISIBLE);
				}
			 break;
		 case R.id.downloadMore:
			 if (downloadMore.isFocused()) {
					setButtonOnFocus(downloadMore, Global.more_l,
							"下载更多", Global.off, View.INVISIBLE);
				} else {
					setButtonOnNotFocus(downloadMore, Global.more_b,
							"下载更多", Global.off, View.INVISIBLE);
				}
			 break;
		}
			
		
	}

	/**
	 * Focused skin: li_ edge and center images with white text; the caller supplies the center
	 * icon, label, right icon and its visibility.
	 */
	public void setButtonOnFocus(View v, Bitmap leftbitmap,
			String centerText, Bitmap rightbitmap, int RightIsShow) {
		ImageView img = v.findViewById(R.id.button_left);
		img.setImageBitmap(Global.li_left);
		// 设置center
		View center = v.findViewById(R.id.button_center);
		center.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.li_cen));

		ImageView img1 = center.findViewById(R.id.center_img_left);
		img1.setImageBitmap(leftbitmap);
		TextView textView = center.findViewById(R.id.center_text);
		textView.setText(centerText);
		textView.setTextColor(Color.WHITE);
		ImageView img2 = center.findViewById(R.id.center_img_right);
		img2.setImageBitmap(rightbitmap);
		img2.setVisibility(RightIsShow);
		ImageView img3 = v.findViewById(R.id.button_right);
		img3.setImageBitmap(Global.li_right);
	}

	/**
	 * Same as setButtonOnFocus except the right icon is a Drawable, used when repainting from the
	 * view's current state.
	 */
	public void setButtonOnFocus_drable(View v, Bitmap leftbitmap,
			String centerText, Drawable rightbitmap, int RightIsShow) {
		ImageView img = v.findViewById(R.id.button_left);
		img.setImageBitmap(Global.li_left);
		// 设置center
		View center = v.findViewById(R.id.button_center);
		center.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.li_cen));

		ImageView img1 = center.findViewById(R.id.center_img_left);
		img1.setImageBitmap(leftbitmap);
		TextView textView = center.findViewById(R.id.center_text);
		textView.setText(centerText);
		textView.setTextColor(Color.WHITE);
		ImageView img2 = center.findViewById(R.id.center_img_right);
		img2.setImageDrawable(rightbitmap);
		img2.setVisibility(RightIsShow);
		ImageView img3 = v.findViewById(R.id.button_right);
		img3.setImageBitmap(Global.li_right);
	}

	/**
	 * Unfocused skin: plain left, right and cen images with black text; otherwise it has the same
	 * arguments as the focused painter.
	 */
	public void setButtonOnNotFocus(View v, Bitmap leftbitmap,
			String centerText, Bitmap rightbitmap, int RightIsShow) {
		ImageView img = v.findViewById(R.id.button_left);
		img.setImageBitmap(Global.left);
		// 设置center
		View center = v.findViewById(R.id.button_center);
		center.setBackgroundDrawable(getResources().getDrawable(R.drawable.cen));
		ImageView img1 = center.findViewById(R.id.center_img_left);
		img1.setImageBitmap(leftbitmap);
		TextView textView = center.findViewById(R.id.center_text);
		textView.setText(centerText);
		textView.setTextColor(Color.BLACK);
		ImageView img2 = center.findViewById(R.id.center_img_right);
		img2.setImageBitmap(rightbitmap);
		img2.setVisibility(RightIsShow);
		ImageView img3 = v.findViewById(R.id.button_right);
		img3.setImageBitmap(Global.right);
	}

	/**
	 * Drawable variant of the unfocused painter, paired with setButtonOnFocus_drable in
	 * setButton's turn case.
	 */
	public void setButtonOnNotFocus_drable(View v, Bitmap leftbitmap,
			String centerText, Drawable rightbitmap, int RightIsShow) {
		ImageView img = v.findViewById(R.id.button_left);
		img.setImageBitmap(Global.left);
		// 设置center
		View center = v.findViewById(R.id.button_center);
		center.setBackgroundDrawable(getResources().getDrawable(R.drawable.cen));
		ImageView img1 = center.findViewById(R.id.center_img_left);
		img1.setImageBitmap(leftbitmap);
		TextView textView = center.findViewById(R.id.center_text);
		textView.setText(centerText);
		textView.setTextColor(Color.BLACK);
		ImageView img2 = center.findViewById(R.id.center_img_right);
		img2.setImageDrawable(rightbitmap);
		img2.setVisibility(RightIsShow);
		ImageView img3 = v.findViewById(R.id.button_right);
		img3.setImageBitmap(Global.right);
	}

	/**
	 * Decodes each image into a static Global field only while that field is null, so the bitmaps
	 * are decoded once per process and shared by every later instance of this activity.
	 */
	private void initialRes() {
		if (Global.help_l == null)
			Global.help_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.help_l));
		if (Global.help_b == null)
			Global.help_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.help_b));
		if (Global.more_l == null)
			Global.more_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.more_l));
		if (Global.more_b == null)
			Global.more_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.more_b));
		if (Global.openscreen_l == null)
			Global.openscreen_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.openscreen_l));
		if (Global.openscreen_b == null)
			Global.openscreen_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.openscreen_b));
		if (Global.preview_l == null)
			Global.preview_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.preview_l));
		if (Global.preview_b == null)
			Global.preview_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.preview_b));
		if (Global.set_l == null)
			Global.set_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.set_l));
		if (Global.set_b == null)
			Global.set_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.set_b));

		if (Global.on == null)
			Global.on = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.on_b));
		if (Global.off == null)
			Global.off = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.off_b));
		if (Global.cen == null)
			Global.cen = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.cen));
		if (Global.left == null)
			Global.left = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.left));
		if (Global.right == null)
			Global.right = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.right));
		if (Global.li_cen == null)
			Global.li_cen = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.li_cen));
		if (Global.li_left == null)
			Global.li_left = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.li_left));
		if (Global.li_right == null)
			Global.li_right = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.li_right));
		if (Global.exit_b == null)
			Global.exit_b = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.exit_b));
		if (Global.exit_l == null)
			Global.exit_l = BitmapFactory.decodeStream(getResources()
					.openRawResource(R.drawable.exit_l));

	}

	/**
	 * Called each time the menu is about to be shown, so the first item's title tracks menu_text
	 * after every toggle.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Guards getItem(0), which would throw on an empty menu.
		if (menu.size() > 0) {
			if (menu_text != null) {
				MenuItem item = menu.getItem(0);
				item.setTitle(menu_text);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.startscreen_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu entries reuse the button handlers; menu_open runs turnOnClick, so it toggles rather
	 * than only opening.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_open:
			turnOnClick();
			break;
		case R.id.menu_preview:
			preViewOnClick();
			break;
		case R.id.menu_set:
			setOnClick();
			break;
		case R.id.menu_help:
			helpOnClick();
			break;
		case R.id.menu_down:
			downloadMoreOnClick();
			break;
		case R.id.menu_back:
			backOnclick();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and DPAD center are consumed here; every other key falls through to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backOnclick();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			 // Activates whichever button has focus, matching the touch release path.
			 onClick(getCurrentFocus());
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the flag fresh from preferences and stores it in the isStarted field.
	 */
	private void backOnclick() {
		share = getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		isStarted = share.getBoolean(
				StartScreenActivity.ISSTARTED, false);
		// While the saver is on, the activity only finishes, which leaves the process running.
		if (isStarted) {
			this.finish();

		} else {
			// With the saver off, the activity finishes and System.exit(0) ends the whole process,
			// so the static state it held, including keyguardLock and the cached bitmaps, is
			// discarded.
			this.finish();
			System.exit(0);
		}
	}
}
