/*
 * Runs the fingerprint lock screen as a Screen that also serves as its own SurfaceHolder callback
 * and touch listener. A background thread redraws the screen at least 40 ms apart, and each frame
 * has, in order, scrolling digits, the clock, the scan grid, the optional unlock component, the
 * help and lock buttons, and an ad. onTouch first handles the two bottom corners and the ad. It
 * then feeds pressure and size samples from down and move events into the static GatherRect
 * through gatherPressInfo. On release it compares the sampled size range with the range that
 * getShareData loaded, and sets GrideLines flags that the drawing thread shows.
 */
package com.evrotia.screenguru.finger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.evrotia.screenguru.finger.component.AdComponent;
import com.evrotia.screenguru.finger.mainmenu.Help;
import com.evrotia.screenguru.finger.unlock9grid.CreatePatternActivity;
import com.evrotia.screenguru.finger.unlock9grid.NineGrideComponent;
import com.evrotia.screenguru.finger.unlockgesture.GestureUnlockActivity;
import com.vallaria.android.Component;
import com.vallaria.android.Screen;

import java.util.ArrayList;
import java.util.Random;

public class FingerSurface extends Screen implements SurfaceHolder.Callback, View.OnTouchListener {
	private SurfaceHolder holder = null;
	public static int ScreenWidth = 320;
	public static int ScreenHeight = 480;
	private static final int MARGIN = 0;
	/**
	 * Seeded with a constant, so the digits start from the same sequence on every run.
	 */
	public static Random random = new Random(10);
	public static final Paint PAINT = new Paint();
	/**
	 * Static and volatile: the surface callbacks write it, and the drawing loop reads it on its
	 * own thread.
	 */
	public static volatile boolean isRun = false;

	/**
	 * Frame period in milliseconds; it is passed to the superclass and also paces the refresh
	 * loop.
	 */
	public static final int delay_time = 40;
	public static final float FAULT_TOLERANT = 0.3f;
	private Paint rePaint = new Paint();

	public ArrayList<NumberComp> numberComps = new ArrayList<NumberComp>();

	public Clock clock = null;
	public GrideLines grideline = null;
	/**
	 * Shared sample collector: created on a press, analysed on release and then set to null.
	 */
	public static GatherRect pressRect = null;
	public static boolean FINGER_CERTIFY_OK = false;

	public static final long[] pattern = new long[] { 50, 50 };
	public static Vibrator vibrator = null;

	/**
	 * Zero hides the lock button and turns off the lower-right hit area; any positive value
	 * enables both.
	 */
	private int unlockType = 0;

	public Component comp = null;
	public boolean showComp = false;

	SharedPreferences sp = null;

	AdComponent adcomp = null;

	/**
	 * ScreenWidth and ScreenHeight are copied from Finger here, before initialNumberComps reads
	 * ScreenWidth to space the digits.
	 */
	public FingerSurface(Context context) {
		super(delay_time, context);
		holder = getHolder();
		holder.addCallback(this);
		ScreenWidth = Finger.SCREEN_WIDTH;
		ScreenHeight = Finger.SCREEN_HEIGHT;
		rePaint.setColor(Color.BLACK);
		help = BitmapFactory.decodeResource(getResources(), R.drawable.i_l);
		lock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_l);
		back = BitmapFactory.decodeResource(getResources(), R.drawable.back);

		initialRes();
		clock = Clock.getInstance(context);
		initialNumberComps();
		grideline = new GrideLines(getContext());
		grideline.init(false);
		setOnTouchListener(this);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		sp = context.getSharedPreferences(Global.SharedPreferences_name,
				Context.MODE_PRIVATE);

		adcomp = new AdComponent(context, 1, 0, 0,
				Global.ScreenWidth, Global.ScreenHeight);

		// Pins the ad to the bottom edge: with a 480 px screen and a 50 px ad, iY becomes 430.
		adcomp.iY = Global.ScreenHeight - adcomp.getHeight();
		addComponent(adcomp);
	}

	/**
	 * Decodes every scan bitmap into Global static fields, then loads the stored size thresholds.
	 */
	public void initialRes() {
		Global.bg_zero = BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.fg_bg_0));
		Global.bg_one = BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.fg_bg_1));
		Global.scan_please = BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.scan_ple));
		Global.scan_over = BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.scan_fin));
		Global.scan_failure = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_nofin));
		Global.finger = BitmapFactory
				.decodeStream(getResources().openRawResource(R.drawable.finger));

		Global.certify_point = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.certify_point));

		getShareData();
	}

	public void getShareData() {
		SharedPreferences sharePreferences = getContext()
				.getSharedPreferences(
						Global.SharedPreferences_name,
						Context.MODE_PRIVATE);
		// When no samples have been stored yet, the defaults 0, 100 and 1000 apply.
		Global.avg_size_min = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_min, 0);
		Global.avg_size_max = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_max, 100);
		Global.avg_size_variance = sharePreferences.getFloat(
				Global.SharedPreferences_avg_size_variance, 1000);

		System.out.println("get data----------" + Global.avg_size_min + " "
				+ Global.avg_size_max + " " + Global.avg_size_variance);
	}

	/**
	 * Spaces seven digits at eighths of the width. With a width of 320, startX is 40 and X runs
	 * 30, 80, 120 … 280, because the first digit is shifted 10 px left.
	 */
	public void initialNumberComps() {
		int startX = ScreenWidth / 8;

		for (int i = 0; i < 7; i++) {
			// nextInt() may be negative, so the start value lies in -19..19.
			NumberComp num = new NumberComp(random.nextInt() % 20);
			num.generateBitmapIndex();
			num.X = (i + 1) * startX;
			if (i == 0) {
				num.X -= 10;
			}
			this.numberComps.add(num);
		}
	}

	public Thread createRefreshThread() {
		return new Thread(new Runnable() {

			@Override
			public void run() {
				// A thread that a newer one replaced in refreshThread ends at its next check.
				while (isRun && refreshThread == Thread.currentThread()) {
					long time = System.currentTimeMillis();
					// lockCanvas returns null while the surface is unavailable; that frame is
					// skipped, but the loop still sleeps.
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {

						// The colour is reset on each frame because the nine-grid overlay below
						// leaves rePaint translucent.
						rePaint.setColor(Color.BLACK);
						canvas.drawRect(
								new Rect(0, 0, getWidth(), getHeight()),
								rePaint);

						for (int i = 0; i < numberComps.size(); i++) {
							numberComps.get(i).addIndex();
							numberComps.get(i).drawNum(canvas);
						}

						clock.draw(canvas);
						grideline.draw(canvas);
						if (isShowComp() && comp != null) {
							if (comp instanceof NineGrideComponent) {
								// Only the nine-grid component gets a translucent dark backdrop
								// behind it.
								rePaint.setColor(0x90000000);
								canvas.drawRect(0, 0, getWidth(), getHeight(),
										rePaint);
							}
							comp.paintCurrentFrame(canvas, comp.iX, comp.iY);
						}

						drawLockAndI(canvas);

						adcomp.paintCurrentFrame(canvas, adcomp.iX, adcomp.iY);
						holder.unlockCanvasAndPost(canvas);
					}

					// Sleeps out the rest of the period: a frame that took 15 ms sleeps 25 ms, and
					// one that took 40 ms or more does not sleep.
					long time_delta = System.currentTimeMillis() - time;
					if (time_delta < delay_time) {
						try {
							Thread.sleep(delay_time - time_delta);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
	}

	private Bitmap help;
	private Bitmap lock;
	private Bitmap back;

	/**
	 * Help is drawn bottom-left. The right-hand button appears only when unlockType is positive,
	 * and it shows back while the component is open and lock otherwise.
	 */
	public void drawLockAndI(Canvas canvas) {

		canvas.save();
		canvas.translate(MARGIN, getHeight() - MARGIN - help.getHeight());
		canvas.drawBitmap(help, 0, 0, PAINT);
		canvas.restore();

		if (unlockType > 0) {
			canvas.save();
			canvas.translate(Global.ScreenWidth - MARGIN - lock.getWidth(),
					getHeight() - MARGIN - lock.getHeight());
			if (isShowComp()) {
				canvas.drawBitmap(back, 0, 0, PAINT);
			} else {
				canvas.drawBitmap(lock, 0, 0, PAINT);
			}

			canvas.restore();
		}

	}

	private volatile Thread refreshThread = null;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		isRun = true;
		// Each change starts a fresh thread, and storing it here makes any older loop exit.
		refreshThread = createRefreshThread();
		refreshThread.start();
		System.out.println("surfaceChanged" + refreshThread.isAlive());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isRun = true;
		System.out.println("surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isRun = false;
		// Clearing the reference, together with isRun, stops the loop before the surface goes
		// away.
		refreshThread = null;
		System.out.println("surfaceDestroyed");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Lower-right hit area, twice the help bitmap's size in each direction, active only
			// when an unlock type is set.
			if (unlockType > 0
					&& event.getX() < getWidth()
					&& event.getX() > getWidth() - help.getWidth() * 2 - MARGIN
					&& event.getY() < getHeight()
					&& event.getY() > getHeight() - help.getHeight() * 2
							- MARGIN) {
				if (comp != null) {
					if (comp instanceof NineGrideComponent) {
						NineGrideComponent gride = (NineGrideComponent) comp;
						// With no saved pattern, the user is sent to create one; otherwise the
						// grid is reset and the overlay is toggled on.
						if (gride.lock_step == null
								|| gride.lock_step.equals("")) {

							getContext().startActivity(
									new Intent(getContext(),
											CreatePatternActivity.class));
						} else {
							comp.reSetComp();
							this.setShowComp();
						}
					}

				} else {
					// With no component set, gesture unlock runs as a separate activity that
					// reports back with Finger.GET_CODE.
					Intent intent = new Intent(getContext(),
							GestureUnlockActivity.class);
					((Activity) getContext())
							.startActivityForResult(intent, Finger.GET_CODE);

				}
			} else {
				// Lower-left area of the same doubled size opens help.
				if (event.getX() < help.getWidth() * 2
						&& event.getY() > getHeight() - help.getHeight() * 2) {
					Intent intent = new Intent(getContext(), Help.class);
					intent.putExtra(Help.startFrom, Help.startfrom_finger);
					((Activity) getContext()).startActivityForResult(intent, Finger.GET_CODE);
				} else {
					// Only this ad branch can end the event early; every other down event goes on
					// to the fingerprint logic below.
					if (adcomp.onTouch(event))
						return true;
				}

			}
		}

		// While the component is shown, all events go to it instead of the fingerprint scan.
		if (!isShowComp()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (pressRect == null) {
					pressRect = new GatherRect();

				}
				// A new press clears earlier gathered state before the first sample is taken.
				grideline.Rest_gather();
				gatherPressInfo(event);
				grideline.setPressed(true);
			}

			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				gatherPressInfo(event);
			}

			else if (event.getAction() == MotionEvent.ACTION_UP && pressRect != null) {
				pressRect.analysisPressData();

				System.out.println("store time---> "
						+ sp.getInt(Global.SharedPreferences_gather_time, 0));
				// Until three gather sessions are stored, a release is accepted without comparing
				// sizes.
				if (sp.getInt(Global.SharedPreferences_gather_time, 0) < 3) {
					grideline.reset();
					grideline.isKeyUp = true;
					if (event.getX() > grideline.X
							&& event.getX() < grideline.X + grideline.Width
							&& event.getY() > grideline.Y
							&& event.getY() < grideline.Y
									+ grideline.gride_height) {
						grideline.isKeyUp_Right = true;
					}

					pressRect = null;
				} else {

					// With a stored min of 200 and max of 400, delta is 200, so a press whose size
					// range is 140..260 passes.
					float delta = Global.avg_size_max - Global.avg_size_min;
					float delta_press = pressRect.size_max
							- pressRect.size_min;

					// the press size range must be within 70%..130% of the stored range
					if (delta_press >= 0.7f * delta
							&& delta_press <= 1.3f * delta) {
						grideline.scanFailureCount_openLock = 0;
					} else if (grideline.scanFailureCount_openLock
							< GrideLines.scanFailureCount_openLock_count) {
						grideline.addFailureCount();
						grideline.Rest_gather();
						grideline.setScanFailure(true);
					}

					grideline.reset();
					grideline.isKeyUp = true;
					if (event.getX() > grideline.X
							&& event.getX() < grideline.X + grideline.Width
							&& event.getY() > grideline.Y
							&& event.getY() < grideline.Y
									+ grideline.gride_height) {
						grideline.isKeyUp_Right = true;
					}

					pressRect = null;
				}

			}

			else {
				System.out.println("reset  ----");

			}
		} else {
			comp.onTouch(event);
		}

		return true;
	}

	/**
	 * Depends on pressRect, which the ACTION_DOWN branch of onTouch creates. Touches outside the
	 * grid are ignored completely, and isKeyUp is left as it was.
	 */
	public void gatherPressInfo(MotionEvent event) {
		System.out.println(event.getX() + " " + event.getY());
		System.out.println(grideline.X + " "
				+ (grideline.X + grideline.gride_width));
		System.out.println(grideline.Y + " "
				+ (grideline.Y + grideline.Height));

		if (event.getX() >= grideline.X
				&& event.getX() <= grideline.X + grideline.gride_width
				&& event.getY() >= grideline.Y
				&& event.getY() <= grideline.Y + grideline.Height) {

			// Accepts a touch only if the finger bitmap, centred on it, fits inside the grid. A
			// touch in the border band of half the bitmap's size marks a position error and
			// records no sample.
			if (event.getX() >= grideline.X + Global.finger.getWidth() / 2
					&& event.getX() <= grideline.X + grideline.gride_width
							- Global.finger.getWidth() / 2
					&& event.getY() >= grideline.Y + Global.finger.getHeight()
							/ 2
					&& event.getY() <= grideline.Y + grideline.Height
							- Global.finger.getHeight() / 2) {
				System.out.println("position ok");
				grideline.finger_x = (int) event.getX();
				grideline.finger_y = (int) event.getY();
				grideline.setPressed(true);

				pressRect.setFingerPresserAndSize(event.getPressure(),
						event.getSize());

			} else {
				grideline.setScanFailure(true);
				grideline.isPressPositionError = true;

			}

			// Any touch inside the grid counts as still pressed, whether or not its position was
			// accepted.
			grideline.isKeyUp = false;
		}
	}

	public Component getComp() {
		return comp;
	}

	public void setComp(Component comp) {
		this.comp = comp;
		addComponent(comp);
	}

	public boolean isShowComp() {
		return showComp;
	}

	public void setShowComp() {
		// Toggles rather than sets, so two calls restore the previous state.
		this.showComp = !showComp;
	}

	public void setUnlockType(int type) {
		unlockType = type;
	}

}
