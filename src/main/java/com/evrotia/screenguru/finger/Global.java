/*
 * Holds process-wide static state shared by the finger screens: one Handler, bitmaps that remain
 * null until loaded (GatherView fills the gather-related ones), default screen dimensions,
 * averaged touch-size statistics, and preference file and key names. All of these are mutable
 * statics, so the last writer wins and every reader sees the same values.
 */
package com.evrotia.screenguru.finger;

import android.graphics.Bitmap;
import android.os.Handler;

public class Global {

	/**
	 * Created during class initialisation, so it binds to the Looper of whichever thread first
	 * uses Global; that thread must have a Looper, or construction throws.
	 */
	public static Handler FINGER_HANDER = new Handler();

	/** 全局资源 **/
	public static Bitmap  bg_zero = null;
	public static Bitmap  bg_one = null;
	public static Bitmap  scan_please = null;
	public static Bitmap  scan_over = null;
	public static Bitmap  scan_failure = null;
	public static Bitmap  finger = null;
	public static Bitmap  certify_point = null;
	public static Bitmap  process_bar_bg=null;
	public static Bitmap  process_bar_item=null;
	public static Bitmap  process_bar_spot=null;
	public static Bitmap  nineGride_item=null;
	public static Bitmap  nineGride_trangle=null;
	public static String imei = null;
	/**
	 * Defaults used by GatherView.initialGatherRects unless they are overwritten before a
	 * GatherView is built.
	 */
	public static int     ScreenWidth = 320;
	public static int     ScreenHeight=480;
	/**
	 * Values before any gather: min 0, max 1, variance 0; setAverageSize replaces them and
	 * storeData saves them under the keys below.
	 */
	public static float avg_size_min = 0f;
	public static float avg_size_max = 1f;
	public static float avg_size_variance = 0f;
	/**
	 * GatherView writes to this file; the key strings name the stored averages and the gather
	 * count.
	 */
	public static String SharedPreferences_name = "com.evrotia.screenguru.finger_preferences";
	public static String SharedPreferences_avg_size_min = "avg_size_min";
	public static String SharedPreferences_avg_size_max = "avg_size_max";
	public static String SharedPreferences_avg_size_variance = "avg_size_variance";
	public static String SharedPreferences_gather_time = "gather_time";

	/** 设置界面的相关bitmap資源 **/
	public static Bitmap help_l = null;
	public static Bitmap help_b = null;
	
	public static Bitmap more_l = null;
	public static Bitmap more_b = null;
	
	public static Bitmap openscreen_l = null;
	public static Bitmap openscreen_b = null;
	
	public static Bitmap preview_l = null;
	public static Bitmap preview_b = null;
	
	public static Bitmap exit_l = null;
	public static Bitmap exit_b = null;
	
	public static Bitmap set_l = null;
	public static Bitmap set_b = null;
	/********************************/
	
	public static Bitmap on = null;
	public static Bitmap off = null;
	
	public static Bitmap cen = null;
	public static Bitmap left = null;
	public static Bitmap right = null;
	
	public static Bitmap li_cen = null;
	public static Bitmap li_left = null;
	public static Bitmap li_right = null;
	
}
