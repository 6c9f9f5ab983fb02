/*
 * Runs a full-screen surface that collects three touch samples of one finger. It loads shared
 * bitmaps into Global, lays out three sample boxes across the top of the screen, and redraws them
 * together with the GrideLines area about every 30 ms on a background thread while the surface
 * exists. Touches inside the GrideLines area mark it as pressed and feed pressure and size into
 * the current box, and setFingerImage closes that box and moves on to the next one. Once
 * GrideLines reports three gathers and a finished process, the next touch ends the activity and
 * saves the averaged size figures and the gather count to preferences.
 */
package com.evrotia.screenguru.finger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GatherView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener {
	private static final int RECTS_NUM=3;
	/**
	 * The array is static, so every instance shares it, and each constructor call overwrites all
	 * three entries.
	 */
	private static final GatherRect[] RECTS=new GatherRect[RECTS_NUM];

	private SurfaceHolder holder = null;
	public GrideLines grideline = null;
	private volatile boolean isRun = false;
	private Paint rePaint = new Paint();
	private int rectIndex=0;
	SharedPreferences sharePreferences = null;
	SharedPreferences.Editor editor = null;
	/**
	 * Marks the single thread that may keep drawing; it is volatile so a running loop sees it
	 * being replaced or cleared.
	 */
	private volatile Thread refreshThread = null;
	
	/** 采集提示对话框 */
	protected AlertDialog  alertDialog=null;
	protected AlertDialog.Builder builder=null;
	public GatherView(Context context) {
		super(context);
		
		sharePreferences = getContext().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		editor = sharePreferences.edit();
		
		holder = getHolder();
		holder.addCallback(this);
		rePaint.setColor(Color.BLACK);
		this.setOnTouchListener(this);
		
		// Loads the Global bitmaps before GrideLines is built, because onTouch reads Global.finger
		// to compute its bounds.
		initialRes();
		grideline = new GrideLines(getContext());
		grideline.init(true);
		grideline.setGatherViewHookBack(this);
		initialGatherRects();
		showInfo();
		
		// Zeroes the stored gather count, so an unfinished session leaves 0 until storeData writes
		// the final count.
		reSetData();
	}

	public void initialGatherRects()
	{
		// With the default 320x480 screen: gap=16, RectWidth=(320-4*16)/3=85 after integer
		// division, and gatherY=30. The square boxes then start at X=16, 117 and 218, which leaves
		// 17 px on the right because of the rounding.
		int gap=Global.ScreenWidth/20;
		int RectWidth=(Global.ScreenWidth-(1+RECTS_NUM)*gap)/RECTS_NUM;
		int gatherY=Global.ScreenHeight/16;
		for(int i=0;i<RECTS_NUM;i++)
		{
			GatherRect rect=new GatherRect();
			rect.X=(1+i)*gap+i*RectWidth;
			rect.Y=gatherY;
			rect.Width=RectWidth;
			rect.Height=RectWidth;
			RECTS[i]=rect;
		}
	}
	public void initialRes() {
		Global.bg_zero = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.fg_bg_0));
		Global.bg_one = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.fg_bg_1));
		Global.scan_please = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_ple));
		Global.scan_over = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_fin));
		Global.scan_failure = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.scan_nofin));
		
		Global.finger = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.finger));
		
		Global.certify_point = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.certify_point));
		Global.process_bar_bg=BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.processbar_total));
		Global.process_bar_item=BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.processbar_item));
		Global.process_bar_spot=BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.spot));
	}
	
	public Thread createRefreshThread(){
		return new Thread(new Runnable() {
					public void run() {
						// The loop stops once isRun is false or a newer thread has taken over
						// refreshThread.
						while (isRun && refreshThread == Thread.currentThread()) {
							try {
								// Interruption does not end the loop; only clearing isRun or replacing
								// refreshThread does.
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// lockCanvas can return null while the surface is not ready; that
							// frame is skipped and the loop keeps running.
							Canvas canvas = holder.lockCanvas();
							if (canvas != null) {
								// Black fill erases the previous frame; the grid is drawn last, so
								// it appears above the boxes.
								canvas.drawRect(new Rect(0, 0, getWidth(),
										getHeight()), rePaint);
								for(int i=0;i<RECTS_NUM;i++)
								{
									RECTS[i].draw(canvas);
								}
								grideline.draw(canvas);
								holder.unlockCanvasAndPost(canvas);
							}

						}
					}
				});
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Each call starts a new refresh thread; the one it replaces in refreshThread ends at its
		// next check.
		isRun = true;
		refreshThread=createRefreshThread();
		refreshThread.start();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only clears the flag; drawing starts in surfaceChanged, once the surface size is known.
		isRun = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing both fields makes the drawing loop exit at its next check.
		isRun = false;
		refreshThread=null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Debug output of the accepted touch bounds and the raw touch point.
		System.out.println(grideline.X+Global.finger.getWidth()/2+" "+(grideline.X+grideline.gride_width-Global.finger.getWidth()/2)+" "+(grideline.Y+Global.finger.getHeight()/2)+" "+(grideline.Y+grideline.Height-Global.finger.getHeight()/2));
		System.out.println(event.getX()+" "+event.getY());
		
	// Checked before the action type, so any touch event after completion ends the screen.
	// finish() only requests closing, so storeData still runs with a valid context.
	if (grideline.isGatherFinger && grideline.GatherCount ==RECTS_NUM&& grideline.isProcessOk) {
			
			((Activity) getContext()).finish();
			storeData();
			
			return true;
		}
		// getAction() is compared unmasked, so multi-touch pointer actions and cancel match
		// neither branch and are ignored.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// finger lifted
			grideline.reset();
			grideline.isKeyUp = true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			//  onPress
			if (event.getX() >= grideline.X+Global.finger.getWidth()/2
					&& event.getX() <= grideline.X+ grideline.gride_width-Global.finger.getWidth()/2
					&& event.getY() >= grideline.Y+Global.finger.getHeight()/2
					&& event.getY() <= grideline.Y+ grideline.Height-Global.finger.getHeight()/2) {
				// Reached only when the touch lies inside the GrideLines area shrunk by half the
				// finger bitmap on each side, which keeps the drawn finger inside that area.
				System.out.println("----press--------");
				grideline.setPressed(true);
				grideline.isKeyUp = false;
				grideline.finger_x = (int) event.getX();
				grideline.finger_y = (int) event.getY();
				// Pressure and size are scaled by 1000 and truncated, so a pressure of 0.4567 is
				// recorded as 456.
				setFingerPresserAndSize(event.getPressure(),event.getSize());
			}
		}
		
		return true;
	}
	
	public void reSetData(){
		editor = sharePreferences.edit();		
		editor.putInt(Global.SharedPreferences_gather_time, 0);
		editor.commit();
	}
	
	public void storeData(){
		// Reopens the same preference file; commit writes synchronously before the method returns.
		sharePreferences =getContext().getSharedPreferences(Global.SharedPreferences_name, Context.MODE_PRIVATE);
		editor = sharePreferences.edit();
		editor.putFloat(Global.SharedPreferences_avg_size_min, Global.avg_size_min);
		editor.putFloat(Global.SharedPreferences_avg_size_max, Global.avg_size_max);
		editor.putFloat(Global.SharedPreferences_avg_size_variance, Global.avg_size_variance);
		editor.putInt(Global.SharedPreferences_gather_time, grideline.GatherCount);
		editor.commit();
	}
	
	
	/**
	 * Closes the current box with its image and pressure analysis, then advances rectIndex so that
	 * later touches feed the next box. The averages are recomputed after every sample.
	 */
	public void setFingerImage(Bitmap image){
		RECTS[rectIndex].setFingerPress(image);
		RECTS[rectIndex].analysisPressData();
		rectIndex++;
		setAverageSize();
	}
	
	public void setFingerPresserAndSize(float press, float size){
		// Once three boxes have been filled, rectIndex equals RECTS_NUM and further touch data is
		// dropped.
		if(rectIndex<RECTS_NUM){
			GatherRect curRect=RECTS[rectIndex];
			curRect.addPressure((int)(press*1000));
			curRect.addSize((int)(size*1000));
		}
	}
	
	public void setAverageSize(){
		// Plain mean over the three boxes; the fixed indexes 0 to 2 depend on RECTS_NUM being 3.
		Global.avg_size_min = (RECTS[0].size_min + RECTS[1].size_min + RECTS[2].size_min)
				/ RECTS_NUM;
		Global.avg_size_max = (RECTS[0].size_max + RECTS[1].size_max + RECTS[2].size_max)
				/ RECTS_NUM;
		Global.avg_size_variance = (RECTS[0].size_variance
				+ RECTS[1].size_variance + RECTS[2].size_variance)
				/ RECTS_NUM;
	}	
	
	/**
	 * Shown from the constructor; any exception from show() is printed and swallowed, so
	 * construction still completes. The positive button only dismisses the dialog.
	 */
	public void showInfo(){
		  builder=new AlertDialog.Builder(this.getContext());
		      alertDialog=builder.create();
		      alertDialog.setTitle("样本采集");
		      alertDialog.setMessage("指纹库中没有指纹样本，请选择一个手指采集三次。");
		      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener(){
		    	  public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
		      });
		      try
		      {
		    	  alertDialog.show();
		    }catch (Exception e) {
		    	  e.printStackTrace();
		      }
		}
	}
