/*
 * Draws a three-by-three unlock pattern, tracks the touch path across its points, and checks the
 * drawn sequence against a pattern stored in shared preferences. Touch events update the current
 * touch point and the selection list, and each drawn frame also runs hit testing before drawing
 * connecting lines, point bitmaps and direction arrows. On release, a matching sequence of four or
 * more points finishes the hosting activity with RESULT_OK; otherwise the path turns red, stays
 * for a short run of frames, then clears. More than five failures bring up a dialog whose button
 * starts a thirty-second lockout, counted down at the top of the view.
 */
package com.evrotia.screenguru.finger.unlock9grid;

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

import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.vallaria.android.Component;

import java.util.ArrayList;

public class NineGrideComponent extends Component
{
	/**
	 * Points in row-major order; the item at array position i carries item_index i + 1, so
	 * top-left is 1 and bottom-right is 9.
	 */
	public NineGrideItem[] items = new NineGrideItem[9];
	public int item_width = 20;
	public int item_height = 20;
	/**
	 * Step between neighbouring points: one gap plus one bitmap size, set in the constructor.
	 */
	public int every_width = 0;
	public int every_height = 0;

	public Bitmap unSelected = null;
	public Bitmap Selected_blue = null;
	public Bitmap Selected_red = null;
	public Bitmap trangle_red = null;
	public Bitmap trangle_blue = null;
	public Bitmap trangle_currentUse = null;
	public Bitmap selected_center = null;
	public Bitmap unselected_center = null;
	Paint paint = new Paint();
	/**
	 * Last point added to the path; the live line to the finger is drawn from its center.
	 */
	private NineGrideItem currentSelectedItem = null;
	/**
	 * Touch position in grid coordinates, or -1 after release so hit testing and the live line
	 * stop.
	 */
	private float currentTouch_x = 0, currentTouch_y = 0;
	/**
	 * Points in the order the finger reached them; a point is added only while unselected, so each
	 * appears once.
	 */
	private ArrayList<NineGrideItem> selectedItems = new ArrayList<NineGrideItem>();
	private boolean isSetError = false; // 选择结束后,执行假如判断,释放为true
	private boolean isSetOver = false;
	private boolean isActionUp = false;
	/**
	 * Number of frames a finished path stays visible before reSet clears it.
	 */
	private int setOverShowCount = 15;
	private int showIndex = 0;
	public int dividerWidth = 0;
	public int gride_margin_top = 0;
	public boolean isTouchDown = false;

	// 解锁相关变量
	private static final String data_name = "com.evrotia.ninegride";
	private static final String LOCK_STEP = "LOCK_STEP";
	/**
	 * Stored pattern as a string of 1-based point indexes, read from preferences with an empty
	 * default.
	 */
	public String lock_step = null;
	private SharedPreferences share = null;
	/**
	 * Fifteen percent of the screen height; the component top is moved up by this amount, and
	 * touches below the screen height minus it are passed on unless a pattern is in progress.
	 */
	private int comp_deltay = 0;
	private int comp_deltay_y = 0;

	/**
	 * Squared hit radius, compared with squared distances so no square root is needed.
	 */
	private int distance = 0;
	/**
	 * Failed attempts since the last success or lockout end; the dialog appears once this passes
	 * five.
	 */
	private int errorTime = 0;
	private boolean isIsolate = false;
	private int isolateTimeTotal = 30;// 需设置 的隔离时间
	/**
	 * Wall-clock end of the lockout in milliseconds, set when the dialog button is pressed.
	 */
	private long isolateOutTime = 0;
	private int iso_number = 1;
	private int time = 0;
	private AlertDialog alertDialog = null;
	private long isolateTime = 0;

	public NineGrideComponent(Context context, int iTicker, int iX, int iY, int iWidth, int iHeight)
	{
		super(context, iTicker, iX, iY, iWidth, iHeight);
		paint.setAntiAlias(true);
		unSelected = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.unselected));
		Selected_blue = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.selected));
		Selected_red = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.selected_error));
		selected_center = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.selected_center));
		unselected_center = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.unselected_center));
		trangle_red = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.trangle_red));
		trangle_blue = BitmapFactory.decodeStream(context.getResources().openRawResource(
				R.drawable.trangle_blue));

		item_width = unSelected.getWidth();
		item_height = unSelected.getHeight();
		comp_deltay = (int) (Global.ScreenHeight * 0.15);
		comp_deltay_y = Global.ScreenHeight - comp_deltay;
		// (item_width / 2) squared, so a touch counts within half a bitmap width of a center; a
		// 100-pixel bitmap gives 2500, a 50-pixel radius.
		distance = item_width * item_width / 4;
		this.iY = iY - comp_deltay;
		// Splits the spare width into four equal gaps, one at each side and two between columns; a
		// 480-pixel screen with 100-pixel bitmaps gives gaps of 45 and a step of 145.
		dividerWidth = (Global.ScreenWidth - item_width * 3) / 4;
		every_width = dividerWidth + item_width;
		every_height = dividerWidth + item_height;
		gride_margin_top = dividerWidth * 3;
		for (int i = 0; i < items.length; i++)
		{
			// Column is i % 3 and row is i / 3; for i = 4 in that example the point sits at x =
			// 145 + 45 = 190 and y = 145 + 135 = 280, since the grid starts three gaps down.
			int iX_item = i % 3 * every_width + dividerWidth;
			int iY_item = (i / 3) * every_height + gride_margin_top;
			int width = item_width;
			int height = item_height;
			int item_index = i + 1;
			NineGrideItem item = new NineGrideItem(iX_item, iY_item, width, height, item_index);
			items[i] = item;
		}
		// 得到数据
		getStatusFromStore();
	}

	/**
	 * Called from the constructor, so lock_step is set before the first touch.
	 */
	public void getStatusFromStore()
	{
		share = context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		lock_step = share.getString(LOCK_STEP, "");
	}

	/**
	 * For each consecutive pair in the path, moves the origin to the start point, rotates toward
	 * the next point and draws the arrow there, red after a failed attempt and blue otherwise; the
	 * last point gets no arrow.
	 */
	public void drawTrange(Canvas canvas)
	{
		for (int i = 0; i < selectedItems.size(); i++)
		{
			canvas.save();
			NineGrideItem itemS = selectedItems.get(i);
			if (i + 1 < selectedItems.size())
			{
				NineGrideItem itemE = selectedItems.get(i + 1);
				canvas.translate(itemS.center_x, itemS.center_y);
				paint.setColor(Color.WHITE);
				// Same row: 0 degrees points right toward a higher index, 180 points left.
				if (itemE.center_y == itemS.center_y)
				{

					if (itemS.item_index < itemE.item_index)
					{
						canvas.rotate(0);
					}
					else
						canvas.rotate(180);

				}
				else
				{ // 角度
					// Same column: canvas y grows downward, so 90 degrees points down toward a
					// higher index and 270 points up.
					if (itemE.center_x == itemS.center_x)
					{
						if (itemS.item_index < itemE.item_index)
							canvas.rotate(90);
						else
							canvas.rotate(270);
					}
					else
					{
						// atan only returns -90 to 90 degrees, so when the next point lies to the
						// left the angle is turned by 180; from point 3 to point 7 the slope gives
						// -45, and adding 180 yields 135, down and to the left.
						double delta = (itemE.center_y - itemS.center_y)
								/ (itemE.center_x - itemS.center_x);
						double degree_arc = Math.atan(delta);
						float degree = arc_degree(degree_arc);
						if (degree > 0 && itemE.iX < itemS.iX)
						{
							degree = degree - 180;
						}
						else if (degree < 0 && itemE.iX < itemS.iX)
						{
							degree = degree + 180;
						}
						canvas.rotate(degree);
					}

				}
				// The arrow starts a quarter bitmap width from the center and is centered on the
				// rotated x axis.
				if (isSetError)
					canvas.drawBitmap(trangle_red, (item_width / 4 * 1),
							-trangle_blue.getHeight() / 2, paint);
				else
					canvas.drawBitmap(trangle_blue, (item_width / 4 * 1),
							-trangle_blue.getHeight() / 2, paint);

			}
			canvas.restore();
		}
	}

	/**
	 * Converts radians to degrees, for example pi / 4 to 45.
	 */
	public float arc_degree(double arc)
	{
		return (float) (180 * arc / Math.PI);
	}

	/**
	 * Draws thick round-capped grey segments between consecutive path points, then, while the
	 * finger is down and a point is selected, one more from the last point to the finger.
	 */
	public void drawLines(Canvas canvas)
	{
		paint.setColor(0xffbbbbbb);
		paint.setStrokeWidth(36);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (int i = 0; i < selectedItems.size(); i++)
		{
			NineGrideItem itemS = selectedItems.get(i);
			if (i + 1 < selectedItems.size())
			{
				NineGrideItem itemE = selectedItems.get(i + 1);
				canvas.drawLine(itemS.center_x, itemS.center_y, itemE.center_x, itemE.center_y, paint);
			}
		}
		if (currentSelectedItem != null && !isActionUp && currentTouch_x != -1
				&& currentTouch_y != -1)
		{
			canvas.drawLine(currentSelectedItem.center_x, currentSelectedItem.center_y,
					currentTouch_x, currentTouch_y, paint);
		}
	}

	/**
	 * Adds each unselected point whose center lies within the hit radius of the current touch to
	 * the end of the path; skipped after release, when the touch position is -1.
	 */
	public void setItemSelected()
	{
		if (currentTouch_x == -1 || currentTouch_y == -1)
			return;
		for (int i = 0; i < items.length; i++)
		{
			NineGrideItem item = items[i];
			int dis_x = (int) ((currentTouch_x - item.center_x) * (currentTouch_x - item.center_x));
			int dis_y = (int) ((currentTouch_y - item.center_y) * (currentTouch_y - item.center_y));
			if (!item.isSelected && dis_x + dis_y < distance)
			{
				if (!item.isSelected)
				{
					item.isSelected = true;
					currentSelectedItem = item;
					if (!selectedItems.contains(item))
					{
						selectedItems.add(item);
					}
				}
			}
		}
	}

	/**
	 * Returns selection and status flags to their start values; the lockout fields and error count
	 * are left as they are.
	 */
	public void reSet()
	{
		for (int i = 0; i < items.length; i++)
		{
			NineGrideItem item = items[i];
			item.isSelected = false;
		}
		selectedItems.clear();
		currentSelectedItem = null;
		isSetOver = false;
		isSetError = false;
		isActionUp = false;
		isTouchDown = false;
		showIndex = 0;
	}

	@Override
	protected void drawCurrentFrame(Canvas canvs)
	{
		canvs.clipRect(new Rect(0, 0, iWidth, iHeight));
		if(isIsolate) drawTopText(canvs);
		// After a release the frame counter advances here, so the finished path clears after a set
		// number of frames.
		if (isSetOver)
		{
			setOverStatus();
		}
		// Hit testing runs before drawing, so a point reached by the latest touch is drawn as
		// selected in the same frame.
		setItemSelected();
		drawLines(canvs);
		for (int i = 0; i < items.length; i++)
		{
			NineGrideItem item = items[i];
			item.draw(canvs);

		}
		drawTrange(canvs);
	}

	@Override
	protected boolean animate()
	{
		return true;
	}

	private void caluteIsoTime()
	{
		 time = (int)((isolateOutTime - System.currentTimeMillis()) / 1000);
	}
	public void setOverStatus()
	{
		// Starting from zero, the sixteenth call pushes showIndex past 15 and clears the path.
		showIndex++;
		if (showIndex > setOverShowCount)
		{
			reSet();
		}
	}
public void drawTopText(Canvas canvas){
	// Remaining lockout seconds, truncated by integer division; 29.5 seconds left shows 29.
	time = (int)((isolateOutTime - System.currentTimeMillis()) / 1000);

	
		String top_text = "请" + time + "秒后重试";
		canvas.save();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(22);
		// Centers the countdown horizontally and puts its baseline at one fifteenth of the height.
		canvas.translate((iWidth - paint.measureText(top_text)) / 2, iHeight / 15);
		canvas.drawText(top_text, 0, 0, paint);
	
	canvas.restore();
	// When the countdown reaches zero the lockout ends and the error count starts over.
	if(time <= 0){
		isIsolate = false;
		errorTime = 0;
	}
}
	@Override
	public boolean onTouch(MotionEvent event)
	{
		// Touches in the bottom 15% of the screen are left to other components, unless a pattern
		// is being drawn, so its release there still ends it.
		if (event.getY() > comp_deltay_y && !isTouchDown)
		{
			return false;
		}

		// While a failed path is still shown or a lockout runs, touches are refused and the
		// pressed state is dropped.
		if (isSetError || isIsolate)
		{
			isTouchDown = false;
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			isTouchDown = true;
			currentTouch_x = event.getX();
			// Touch y is shifted by the component top so it matches the grid coordinates.
			currentTouch_y = event.getY() - iY;
			setItemSelected();

		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			currentTouch_x = event.getX();
			currentTouch_y = event.getY() - iY;
			setItemSelected();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)// 提起事件
		{

			String userSelect = getSecondStep();
			// Paths of fewer than four points count as a failure without comparing.
			if (userSelect != null && userSelect.length() >= 4)
			{
				if (lock_step == null || lock_step.equals(userSelect))
				{
					Activity ac = (Activity) context;
					ac.setResult(Activity.RESULT_OK);
					try
					{
						ac.finish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					errorTime = 0;
					isIsolate = false;
				}
				else
				{
					isSetError = true;
					errorTime++;
				}

			}
			else
			{
				isSetError = true;
				errorTime++;
			}
			// From the sixth failure on, showDialog is called.
			if (errorTime > 5)
			{
				showDialog();
			}

			// 不管选择的重点在哪里,都会把选择中的项目,设置一个切换动画
			showIndex = 0;
			// Set on success and failure alike; setOverStatus then clears the path after the
			// display frames, and the -1 coordinates stop hit testing and the live line.
			isSetOver = true;
			isTouchDown = false;
			currentTouch_x = -1;
			currentTouch_y = -1;
		}
		getContainingScreen().updateScreen();
		return true;
	}

	/**
	 * Joins the 1-based indexes of the path in order; top-left, center, bottom-right gives "159",
	 * and an empty path gives an empty string.
	 */
	public String getSecondStep()
	{
		StringBuffer step = new StringBuffer();
		for (int i = 0; i < selectedItems.size(); i++)
		{
			NineGrideItem item = selectedItems.get(i);
			step.append(item.item_index + "");
		}
		return step.toString();

	}

	/**
	 * One grid point with its top-left position, size and precomputed center; drawing reads the
	 * outer component's bitmaps, paint and status flags.
	 */
	private class NineGrideItem
	{
		public float iX;
		public float iY;
		public float width;
		public float height;
		public boolean isSelected = false;
		public int item_index;
		public float center_x;
		public float center_y;

		public NineGrideItem(float iX, float iY, float width, float height, int item_index)
		{
			this.iX = iX;
			this.iY = iY;
			this.width = width;
			this.height = height;
			this.item_index = item_index;
			this.isSelected = false;
			this.center_x = (width / 2 + iX);
			this.center_y = (height / 2 + iY);
		}

		public void draw(Canvas canvas)
		{
			canvas.save();
			canvas.translate(iX, iY);
			if (isSelected)
			{
				if (!isSetError)
					canvas.drawBitmap(Selected_blue, 0, 0, paint);
				else
					canvas.drawBitmap(Selected_red, 0, 0, paint);

				// The bright center marks points while the finger is down; after release a
				// selected point shows the plain center. The center bitmap is offset by half the
				// size difference between the selected and unselected bitmaps.
				if (isTouchDown)
					canvas.drawBitmap(selected_center, (Selected_blue.getWidth() - unSelected
							.getWidth()) / 2, (Selected_blue.getHeight() - unSelected.getHeight())
							/ 2, paint);
				else
					canvas.drawBitmap(unselected_center, (Selected_blue.getWidth() - unSelected
							.getWidth()) / 2, (Selected_blue.getHeight() - unSelected.getHeight())
							/ 2, paint);
			}
			else
			{
				canvas.drawBitmap(unSelected, 0, 0, paint);
				canvas.drawBitmap(unselected_center, (Selected_blue.getWidth() - unSelected
						.getWidth()) / 2, (Selected_blue.getHeight() - unSelected.getHeight()) / 2,
						paint);
			}

			canvas.restore();
		}

	}

	@Override
	public void reSetComp()
	{
		reSet();
	}
	/**
	 * Creates a dialog only when no lockout is running; the lockout starts when its button is
	 * pressed and ends isolateTimeTotal seconds, 30000 milliseconds, after the click.
	 */
	public void showDialog()
	{
		if(!isIsolate){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);  
		alertDialog = builder1.create();  
		alertDialog.setTitle("解锁错误");  
		alertDialog.setMessage("错误次数超过5次,请30秒后重试");  
		// Only its button closes the dialog, so the lockout always starts.
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",  
		        new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  
		            	isIsolate = true;
						isolateTime = System.currentTimeMillis();
						isolateOutTime = isolateTime + isolateTimeTotal * 1000;
		            
		            }  
		        });    
	    alertDialog.show();  
	}
	}
}
