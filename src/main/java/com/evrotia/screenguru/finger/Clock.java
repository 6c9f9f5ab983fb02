/*
 * Draws a digital clock and date onto a Canvas using pre-rendered digit, separator, AM/PM and
 * weekday bitmaps. One shared instance loads every bitmap once in its constructor and then calls
 * initial() to centre the clock from the screen size stored in Global. Each draw() call reads the
 * current time into the instance fields through getTime(), then draws the time row and the date
 * row beneath it. The digit helpers draw one bitmap at a time and move the canvas right after each
 * one, so the calls in draw() must stay in left-to-right order.
 */
package com.evrotia.screenguru.finger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Clock {
	/** CLOCK */
	public static Clock clock = null;

	/** 时钟大数字 */
	private static Bitmap[] bigClockNumber = null;
	/** 日期小数字 */
	private static Bitmap[] smallClockNumber = null;
	/** 星期 */
	private static Bitmap[] weekString = null;

	/**
	 * Top-left of the clock in screen pixels, recomputed by initial().
	 */
	public static int X = 20;
	public static int Y = 30;

	/** 是否上午 */
	boolean isAM = false;
	/** am */
	private Bitmap clock_am = null;
	/** pm */
	private Bitmap clocl_pm = null;
	/** 时间冒号 */
	private Bitmap colon = null;
	/** 日期分隔号 */
	private Bitmap divide = null;

	/**
	 * Filled by getTime(); hour is already converted to the 12-hour value that gets drawn.
	 */
	int year = 0, month = 0, day = 0, hour = 0, minutes = 0;

	int week = 1;

	/** 是否需要刷新 */
	private boolean needToReflash = true;

	public static Clock getInstance(Context context) {
		// The context is only used on the first call; later calls return the existing instance and
		// ignore their argument.
		if (clock == null) {
			clock = new Clock(context);
		}
		return clock;
	}

	public void initial() {
		Log.d("size", "Global.ScreenWidth-->" + Global.ScreenWidth);
		Log.d("size", "bigClockNumber[0].getWidth()-->"
				+ bigClockNumber[0].getWidth());
		Log.d("size", "divide.getWidth(-->" + divide.getWidth());
		Log.d("size", "clock_am.getWidth()-->" + clock_am.getWidth());
		// Centres the time row horizontally: with a 480 px screen, 60 px digits, a 20 px divider
		// and a 40 px AM image, X = (480 - (240 + 20 + 80 + 40)) / 2 = 50.
		X = (Global.ScreenWidth - (bigClockNumber[0].getWidth() * 4
				+ divide.getWidth() + 80 + clock_am.getWidth())) / 2;

		// Puts the clock one sixteenth of the way down, e.g. 50 px on an 800 px tall screen.
		Y = Global.ScreenHeight / 16;
	}

	/**
	 * 绘制时钟
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		// The outer save/restore undoes the X/Y translation, so the caller's canvas is unchanged
		// after drawing.
		canvas.save();
		canvas.translate(X, Y);
		getTime();
		// 画时
		canvas.save();
		drawTowNumber_big(hour, canvas);
		drawColon(canvas);
		drawTowNumber_big(minutes, canvas);
		drawAmAndPm(canvas);
		drawWeek(canvas);
		canvas.restore();

		// 画日期
		canvas.save();
		// Moves the date row one small digit to the right and below the big digits with a 20 px
		// gap.
		canvas.translate(smallClockNumber[0].getWidth(), bigClockNumber[0]
				.getHeight() + 20);
		drawFourNumber(year, canvas);
		drawDivider(canvas);
		drawTowNumber_small(month, canvas);
		drawDivider(canvas);
		drawTowNumber_small(day, canvas);
		canvas.restore();
		needToReflash = false;
		canvas.restore();

	}

	/** 获取时间 */
	private void getTime() {
		Date date = new Date();// 获取当前时间

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar gives 1 for Sunday up to 7 for Saturday, which drawWeek turns into an array
		// index.
		week = cal.get(Calendar.DAY_OF_WEEK);

		// Formatting with fixed dash-separated fields makes each split() piece a plain number:
		// index 0 is the year, 1 the month, 2 the day, 3 the hour and 4 the minutes.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");// 设置时间格式

		String re = df.format(date);
		String[] times = re.split("-");

		year = Integer.parseInt(times[0]);
		month = Integer.parseInt(times[1]);
		day = Integer.parseInt(times[2]);

		hour = Integer.parseInt(times[3]);

		// Hours 0 to 11 are kept and flagged AM, and 12 is kept and flagged PM. Hours 13 to 23 lose
		// 12 and are flagged PM, e.g. 15 becomes 3 PM.
		if (hour > 12) {
			hour = hour - 12;
			isAM = false;// isAM true 上午 false 下午
			if (hour >= 12) {
				hour = 0;
				isAM = true;
			}
		} else {
			isAM = hour < 12;
		}

		if (Integer.parseInt(times[4]) != month) {
			needToReflash = true;
		}
		minutes = Integer.parseInt(times[4]);
	}

	/**
	 * 绘制两位数大时间
	 * 
	 * @param number
	 * @param canvas
	 */
	public void drawTowNumber_big(int number, Canvas canvas) {
		// Single digits get a leading zero, so 7 is drawn as "0" then "7", and hour 0 as "00".
		if (number <= 9) {
			canvas.drawBitmap(bigClockNumber[0], 10, 10, FingerSurface.PAINT);
			// Each step moves by the width of the zero image plus 10 px, which assumes all digit
			// images share that width.
			canvas.translate(bigClockNumber[0].getWidth() + 10, 0);
			canvas
					.drawBitmap(bigClockNumber[number], 10, 10,
							FingerSurface.PAINT);
			canvas.translate(bigClockNumber[0].getWidth() + 10, 0);
		} else {
			// Splits into tens and units, e.g. 45 gives 4 and 5; values above 99 would index past
			// the array.
			int shi = number / 10;
			int ge = number % 10;
			canvas.drawBitmap(bigClockNumber[shi], 10, 10, FingerSurface.PAINT);
			canvas.translate(bigClockNumber[0].getWidth() + 10, 0);
			canvas.drawBitmap(bigClockNumber[ge], 10, 10, FingerSurface.PAINT);
			canvas.translate(bigClockNumber[0].getWidth() + 10, 0);
		}
	}

	/**
	 * 绘制两位数时间小
	 * 
	 * @param number
	 * @param canvas
	 */
	public void drawTowNumber_small(int number, Canvas canvas) {
		// Used for month and day, so 3 is drawn as "03".
		if (number <= 9) {
			canvas
					.drawBitmap(smallClockNumber[0], 5, 5,
							FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
			canvas.drawBitmap(smallClockNumber[number], 5, 5,
					FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
		} else {
			int shi = number / 10;
			int ge = number % 10;
			canvas
					.drawBitmap(smallClockNumber[shi], 5, 5,
							FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
			canvas
					.drawBitmap(smallClockNumber[ge], 5, 5,
							FingerSurface.PAINT);
			canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
		}

	}

	/**
	 * 绘制四位数年份
	 * 
	 * @param number
	 * @param canvas
	 */
	public void drawFourNumber(int number, Canvas canvas) {
		// Splits a year such as 2024 into 2, 0, 2, 4; this needs a value from 0 to 9999 so that
		// each digit is a valid index.
		int qian = number / 1000;
		int bai = number % 1000 / 100;
		int shi = number % 100 / 10;
		int ge = number % 10;

		canvas.drawBitmap(smallClockNumber[qian], 5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
		canvas.drawBitmap(smallClockNumber[bai], 5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
		canvas.drawBitmap(smallClockNumber[shi], 5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth() + 5, 0);
		canvas.drawBitmap(smallClockNumber[ge], 5, 5, FingerSurface.PAINT);
		canvas.translate(smallClockNumber[0].getWidth() + 5, 0);

	}

	/**
	 * 绘制分隔符
	 * 
	 * @param canvas
	 */
	public void drawDivider(Canvas canvas) {
		// Advances by the divider's own width plus 5 px so the next number follows directly.
		canvas.drawBitmap(divide, 5, 5, FingerSurface.PAINT);
		canvas.translate(divide.getWidth() + 5, 0);
	}

	/** 绘制冒号 */
	public void drawColon(Canvas canvas) {
		canvas.drawBitmap(colon, 10, 10, FingerSurface.PAINT);
		canvas.translate(colon.getWidth() + 10, 0);
	}

	/**
	 * 绘制上午 下午
	 * 
	 * @param canvas
	 */
	public void drawAmAndPm(Canvas canvas) {
		// Save/restore keeps the canvas where it was, so drawWeek is placed from the same point,
		// right after the minutes.
		canvas.save();
		canvas.translate(20, 25);
		canvas.drawBitmap((isAM == true ? clock_am : clocl_pm), 10, 10,
				FingerSurface.PAINT);
		canvas.restore();

	}

	/**
	 * 绘制星期
	 * 
	 * @param canvas
	 */
	public void drawWeek(Canvas canvas) {
		canvas.save();
		// The x shift right-aligns the weekday image with the AM/PM image: both end at 30 + the AM
		// width. The y shift puts it 10 px below the big digits.
		canvas.translate(20 - (weekString[0].getWidth() - clock_am.getWidth()),
				bigClockNumber[0].getHeight() + 10);
		canvas.drawBitmap(weekString[week - 1], 10, 10, FingerSurface.PAINT);
		canvas.restore();
	}

	// ///////////////////////////////////////////////////////
	/* 构造函数 */

	public Clock(Context context) {
		// Reassigning the static arrays replaces any bitmaps loaded by an earlier instance.
		bigClockNumber = new Bitmap[10];
		bigClockNumber[0] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c0));
		bigClockNumber[1] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c1));
		bigClockNumber[2] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c2));
		bigClockNumber[3] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c3));
		bigClockNumber[4] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c4));
		bigClockNumber[5] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c5));
		bigClockNumber[6] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c6));
		bigClockNumber[7] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c7));
		bigClockNumber[8] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c8));
		bigClockNumber[9] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.c9));

		smallClockNumber = new Bitmap[10];
		smallClockNumber[0] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s0));
		smallClockNumber[1] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s1));
		smallClockNumber[2] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s2));
		smallClockNumber[3] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s3));
		smallClockNumber[4] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s4));
		smallClockNumber[5] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s5));
		smallClockNumber[6] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s6));
		smallClockNumber[7] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s7));
		smallClockNumber[8] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s8));
		smallClockNumber[9] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.s9));

		clock_am = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.am));
		clocl_pm = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.pm));
		colon = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.colon));
		divide = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.di));
		weekString = new Bitmap[7];
		weekString[0] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.sun));
		weekString[1] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.mon));
		weekString[2] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.tue));
		weekString[3] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.wed));
		weekString[4] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.thu));
		weekString[5] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.fri));
		weekString[6] = BitmapFactory.decodeStream(context.getResources()
				.openRawResource(R.drawable.sat));

		// Must run last because it measures bigClockNumber[0], divide and clock_am;
		// Global.ScreenWidth and ScreenHeight must already be set, as Finger.onCreate does before
		// this class is used.
		initial();
	}

	/* 构造函数 */
	// ///////////////////////////////////////////////////////
}
