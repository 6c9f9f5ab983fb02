/*
 * Draws and handles a nine-cell pattern lock used to record a pattern and then confirm it. The
 * constructor loads the bitmaps and lays out a 3x3 grid of cells. onTouch stores the finger
 * position and checks the pattern when the finger lifts. Each drawCurrentFrame call adds the cell
 * under the finger to selectedItems, then draws the connecting lines, the cells and the direction
 * arrows. The recorded pattern lives in lock_step. When it is non-null, the next gesture is
 * compared with it, and the outcome goes to CreatePatternActivity as a status code.
 */
package com.evrotia.screenguru.finger.unlock9grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.view.MotionEvent;

import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.vallaria.android.Component;

import java.util.ArrayList;

public class NineGride extends Component {

	/**仅仅上锁界面*/
	public static final int SET_ONE=1;
	/**设置两次界面*/
	public static final int SET_TWO=2;
	/**解锁界面*/
	private static final int LOCK_SCREEN=3;
	/**用于SharedPreferences存储*/
	private static final String STEP_STATUS="STEP_STATUS";
	/**用于SharedPreferences存储*/
	private static final String LOCK_STEP="LOCK_STEP";
	/**SharedPreferences文件名*/
	private static final String data_name="com.evrotia.ninegride";
	
	/**9个格子*/
	public NineGrideItem[] items=new NineGrideItem[9];
	/**屏幕宽度*/
	public int  screenWidth=320;
	

	/**每个item的宽*/
	public int item_width=20;
	/**每个item的高*/
	public int item_height=20;
	
	/**两个item间距离*/
	public int every_width=0;
	/**两个item间距离*/
	public int every_height=0;
	
	/**未选中状态*/
	public Bitmap unSelected=null;
	 /**选中状态*/
	public Bitmap Selected_blue=null;
	/**错误的选中状态*/
	public Bitmap Selected_red=null;
	/**红三角形*/
	public Bitmap trangle_red=null;
	/**蓝色三角形*/
	public Bitmap  trangle_blue=null;
	/**当前的三角形*/
	public Bitmap  trangle_currentUse=null;
	/**选中状态的中心图片*/
	public Bitmap  selected_center=null;
	/**未选中状态的中心图片*/
	public Bitmap unselected_center=null;
	/**画笔*/
	Paint paint=new Paint();
	
	/**当前选中的item*/
	 private  NineGrideItem currentSelectedItem=null;
	 /**用户当前触摸点的x坐标*/
	 private float currentTouch_x=0f;
	 /**用户当前触摸点的y坐标*/
	 private float currentTouch_y=0f;
	 
	 /**已经选中的item集合*/
	private ArrayList<NineGrideItem> selectedItems=new ArrayList<NineGrideItem>();
	/**设置是否错误*/
	private boolean isSetError=false;
	/**当前设备是否设置好*/
	private boolean       isSetOk=false;
	/**用于标识设置过程*/
	private boolean isSetOver=false;
	/**
	 * Set on ACTION_UP; while true, drawLines stops drawing the line from the last cell to the
	 * finger. Only reSet clears it.
	 */
	private boolean isActionUp=false;
	
	/**抬起手指后，在界面应该呆多长时间*/
	private int setOverShowCount=15;
	/**
	 * Counts frames since the finger lifted; setOverStatus calls reSet once it passes
	 * setOverShowCount, so on the 16th frame with the default of 15.
	 */
	private int showIndex=0;
	/**每个item直接的宽*/
	public  int dividerWidth=0;
	/**离屏幕顶部距离*/
	public int gride_margin_top=0;
	/**顶部提示文字*/
	public String top_text=null;
	
	/**
	 * True from ACTION_DOWN until ACTION_UP. It selects the "release when done" prompt and the
	 * filled center bitmap for selected cells.
	 */
	public boolean isTouchDown=false;
	
	/**当前步骤状态*/
	public  int status=0;
	/**锁的有效设置步骤*/
	private String lock_step=null;
	/**全局的SharedPreferences*/
	private SharedPreferences  share=null;

	/**
	 * Cell size comes from the unselected bitmap, so the whole layout follows that image. Example:
	 * Global.ScreenWidth 480 and a 100px cell give dividerWidth 45, column x 45/190/335 and first
	 * row y 135.
	 */
	public NineGride(Context context,  int iTicker, int iX, int iY, int iWidth,
			int iHeight) {
		super(context, iTicker, iX, iY, iWidth, iHeight);
		unSelected=BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.unselected));
		Selected_blue=BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.selected));
		Selected_red = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.selected_error));
		selected_center = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.selected_center));
		unselected_center = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.unselected_center));
		trangle_red=BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.trangle_red));
		trangle_blue = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.trangle_blue));
		item_width=unSelected.getWidth();
		item_height=unSelected.getHeight();
		
		// Leaves four equal gaps across the screen width: left margin, two gaps between columns
		// and a right margin.
		dividerWidth=(Global.ScreenWidth-3*item_width)/4;
		
		
		every_width=dividerWidth+item_width;
		every_height=dividerWidth+item_height;
		
		gride_margin_top=3*dividerWidth;
		
		for(int i=0;i<items.length; i++)
		{
			// Row-major placement: cell i sits in column i%3 and row i/3, so i=5 lands in column
			// 2, row 1.
			int  iX_item=(i%3)*every_width+dividerWidth;
			
			int  iY_item=(i/3)*every_height+gride_margin_top;
			
			int width=item_width;
			int height=item_height;
			// Indices 1..9 are single digits, which keeps the concatenated pattern string
			// unambiguous.
			int item_index=i+1;
			
			NineGrideItem item=new NineGrideItem(iX_item,iY_item,width,height,item_index);
			items[i]=item;
		}
		
		top_text="画解锁图案";
	
		
	}

	/**
	 * A non-null lock_step switches the component into confirmation mode: onTouch compares against
	 * it and drawTopText shows the confirm prompt.
	 */
	public void getStatusFromStore()
	{
		
		// Missing keys give status 0 and a null lock_step, so no step counts as recorded.
		share=context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		status=share.getInt(STEP_STATUS, 0);
		lock_step=share.getString(LOCK_STEP, null);
		
		
	}
	
	/**
	 * Writes only the pattern string; commit writes synchronously, and a null lock_step removes
	 * the key.
	 */
	public void storeStepSet()
	{
		
		share=context.getSharedPreferences(data_name, Context.MODE_PRIVATE);
		Editor editer=share.edit();
		editer.putString(LOCK_STEP, lock_step);
		editer.commit();
		
	}

	/**
	 * 画无射线三角形
	 * @param canvas
	 */
public void  drawTrange(Canvas canvas)
{
		
		// For each consecutive pair, the canvas is moved to the start center and rotated toward
		// the next cell, and an arrow is drawn a quarter cell out. save/restore isolates each
		// transform, and the last cell gets no arrow.
		for(int i=0;i<selectedItems.size();i++)
		{	 
			 canvas.save();
			 NineGrideItem itemS=selectedItems.get(i);
			 if(i+1<selectedItems.size())
			 {
				 NineGrideItem itemE=selectedItems.get(i+1);
				 canvas.translate(itemS.center_x, itemS.center_y);
				 paint.setColor(Color.WHITE);
				 
				 
				 // The canvas y axis points down and rotation is clockwise, so a rising index
				 // means rightward along a row (0°) or downward along a column (90°).
				 if(itemE.center_y==itemS.center_y)
				 {
					 if(itemS.item_index<itemE.item_index)
					 {
						 canvas.rotate(0);
					 }else{
						 
						 canvas.rotate(180);
					 }
					 
					 
					 
				 }else if(itemE.center_x==itemS.center_x)
				 {
					 if(itemS.item_index<itemE.item_index)
					 {
						 canvas.rotate(90);
					 }else{
						 
						 canvas.rotate(270);
						 
					 }
					 
					 
				 }else{
					 // atan only yields -90..90°, which covers rightward directions. Leftward ones
					 // are shifted by 180°. Example: cell 3 to cell 7 gives delta -1, so -45°+180
					 // = 135°, pointing down-left.
					 double  delta=(itemE.center_y - itemS.center_y)/(itemE.center_x - itemS.center_x);
					 
					 double degree_arc=Math.atan(delta);
					 
					 
					 float  degree=arc_degree(degree_arc);
					 
					 if(degree>0&&itemE.iX<itemS.iX)//上到下，右到左
						{
						 
						
							degree-=180;
						}else if(degree<0&&itemE.iX<itemS.iX)//下到上，右到左
						{
							degree+=180;
						}
					 
					
					 
					 canvas.rotate(degree);
					
			
				 }
				 // The arrow color follows the same error flag as the cell bitmaps.
				 if(isSetError)
				 {
					 
					 canvas.drawBitmap(trangle_red, (item_width/4)*1, -trangle_blue.getHeight()/2, paint);
					 
				 }else{
					 
					 canvas.drawBitmap(trangle_blue, (item_width/4)*1, -trangle_blue.getHeight()/2, paint);
					 
					 
				 }
				
			 }
			 canvas.restore();	
		
	}
}

/**
 * 得到角度的反弦的度数对应
 * @param arc
 * @return
 */
public float  arc_degree(double arc)
{
	 // Converts radians to degrees, e.g. π/4 gives 45.
	 return (float)(180*arc/Math.PI);
	 
	
	
}
/**
 * 绘制item之间的线
 * @param canvas
 */
public void drawLines(Canvas canvas)
{
	// The Paint is shared with the text and cell drawing, so stroke width, cap and color must be
	// set here on every call.
	paint.setColor(0xFFBBBBBB);
	paint.setStrokeWidth(36);
	paint.setStrokeCap(Cap.ROUND);
	paint.setStrokeJoin(Join.ROUND);
	
	for(int i=0;i<selectedItems.size();i++)
	{
		
		 NineGrideItem itemS=selectedItems.get(i);
		
		 if(i+1<selectedItems.size())
		 {
			 NineGrideItem itemE=selectedItems.get(i+1);
			 
			
			 canvas.drawLine(itemS.center_x, itemS.center_y, itemE.center_x, itemE.center_y, paint);
			 
			
			 
		 }	
	}
	
	// -1 is the sentinel onTouch writes on ACTION_UP. This line follows the finger only during the
	// gesture.
	if(currentSelectedItem!=null&&!isActionUp&&currentTouch_x!=-1f&&currentTouch_y!=-1f)
	{
		 canvas.drawLine(currentSelectedItem.center_x, currentSelectedItem.center_y,currentTouch_x, currentTouch_y, paint);
		
	}
	
}

/**
 * 判断是否选中了item
 */
public void setItemSelected()
{
	
	// Runs once per frame against the latest touch point, so a cell the finger crosses between two
	// frames is not picked up. Selected cells are skipped, so each index appears at most once.
	if(currentTouch_x==-1f||currentTouch_y==-1f)
	{
		
		return;
	}
	for(int i=0;i<items.length;i++)
	{
		NineGrideItem item=items[i];
		if(!item.isSelected)
		{
			// Strict comparisons: a touch exactly on a cell edge does not select it.
			if(currentTouch_x>item.iX&&currentTouch_x<item.iX+item_width&&currentTouch_y>item.iY&&currentTouch_y<item.iY+item_height)
			{
				if(!item.isSelected)
				{
					item.isSelected=true;
					currentSelectedItem=item;
					if(!selectedItems.contains(item))
					{
						selectedItems.add(item);
						
					}
					
				}
			
		}
	}
}
}

	/**
	 * Clears the gesture and all flags but keeps lock_step, so a recorded pattern survives and the
	 * prompt asks for confirmation.
	 */
	public void reSet()
	{
		for(int i=0;i<items.length;i++)
		{
			NineGrideItem item=items[i];	
			item.isSelected=false;
		}
		selectedItems.clear();
		 currentSelectedItem=null;
		 isSetOver=false;
		 isSetError=false;
		 isActionUp=false;
		 isSetOk=false;
		 isTouchDown=false;
		 showIndex=0;
		 if(lock_step==null)
		 {
			 top_text="画解锁图案:" ;
			 
		 }else{
			 
			 top_text="再次画图案以确认:" ;
		 }
		
	}
	
	/**
	 * Drawing order matters: lines under cells, arrows on top. Hit-testing and end-of-gesture
	 * handling run here, once per frame, not in onTouch.
	 */
	@Override
	protected void drawCurrentFrame(Canvas canvs) {
		canvs.save();
		canvs.translate(iX, iY);
		
		
		drawTopText(canvs);
		
		if(isSetOver)
		{
			setOverStatus();
		}
		setItemSelected();
		drawLines(canvs);

		for(int i=0;i<items.length;i++)
		{
			NineGrideItem item=items[i];	
			item.draw(canvs);
		}
		
		drawTrange(canvs);
		canvs.restore();
	}
	/**
	 * 绘制顶部提示文字
	 * @param canvas
	 */
	public void  drawTopText(Canvas canvas)
	{
		// Priority: the drawing prompt, then the confirm prompt whenever a pattern is recorded,
		// then error, then top_text. Text is centered with measureText at a baseline of
		// iHeight/15.
		if(isTouchDown&&selectedItems.size()>0)
		{
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((this.iWidth-paint.measureText("完成时松开手指"))/2, iHeight/15);
			canvas.drawText("完成时松开手指", 0, 0,paint);
			canvas.restore();
			
		}else if(lock_step!=null)
		{
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((this.iWidth-paint.measureText("再次画图案以确认"))/2, iHeight/15);
			canvas.drawText("再次画图案以确认", 0, 0,paint);
			canvas.restore();
			
		}else if(isSetError)
		{
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((this.iWidth-paint.measureText("抱歉,请重试"))/2, iHeight/15);
			canvas.drawText("抱歉,请重试", 0, 0,paint);
			canvas.restore();
			
		}else if(top_text!=null)
		{
			canvas.save();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(18);
			canvas.translate((this.iWidth-paint.measureText(top_text))/2, iHeight/15);
			canvas.drawText(top_text, 0, 0,paint);
			canvas.restore();
			
		}
		
		
	}
	/**
	 * 得到设置的最终结果
	 */
	public void  setOverStatus()
	{
		
		// Runs every frame while isSetOver, so setButtons is called repeatedly. Codes: first pass
		// error gives SET_ONE, first pass success SET_TWO, confirmation match 5, mismatch 4. It
		// requires context to be a CreatePatternActivity.
		showIndex++;
		if(showIndex>setOverShowCount)
		{
			// reSet runs before the checks below, so on that frame they see cleared flags and an
			// empty selection.
			reSet();
			
		}
		
		if(lock_step==null)
		{
			if(isSetError)
			{
				
				 status=SET_ONE;
				 ((CreatePatternActivity)context).setButtons(status);
			}else if(isSetOk)
			{
				status=SET_TWO;
				((CreatePatternActivity)context).setButtons(status);
				
			}
		
		}else if(lock_step!=null)
		{
			if(getSecondStep().equals(lock_step))
			{	
				status=5;
				((CreatePatternActivity)context).setButtons(status);
				
			}else{
				
				status=4;
				((CreatePatternActivity)context).setButtons(status);
			}
		}
	
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		
		// While isSetError is true every touch is refused, returning false, until the frame
		// counter triggers reSet.
		System.out.println("isSetError--> ontouch"+isSetError);
		if(!isSetError)
		{
		 if(event.getAction()==MotionEvent.ACTION_DOWN)
		 {
			 if(lock_step==null)
			 {
				// Code 10 is sent only on a first-pass touch-down, when no pattern is recorded.
				if(context instanceof CreatePatternActivity)
				{					
					((CreatePatternActivity) context).setButtons(10);				
				}				
			 }
			
			 isTouchDown=true;
			 
			 currentTouch_x=event.getX();
			 currentTouch_y=event.getY();
		
		 }
		 else if(event.getAction()==MotionEvent.ACTION_MOVE)
		 {
			 currentTouch_x=event.getX();
			 currentTouch_y=event.getY();
			 
		 }else if(event.getAction()==MotionEvent.ACTION_UP)
		 {
			 //检测连接是否小于四个点
			 
			 if(selectedItems.size()<4)
			 {
				 System.out.println("error===1");
				 isSetError=true;
				 
				 
			 }
			 //对比第二次的设置
			 if(lock_step!=null&&!lock_step.equals(getSecondStep()))
			 {
				 System.out.println("error===2");
				 isSetError=true;
				 
			 }
			
			 // Both failure causes show the same retry message.
			 if(isSetError)
			 {
				 top_text="至少连接四个点,再试:";
			 }else{
				
				 top_text="样式已经录制！";
				 isSetOk=true;
			 }
			 // The -1 sentinel stops hit-testing and the line to the finger until the next
			 // ACTION_DOWN overwrites it.
			 currentTouch_x=-1f;
			 currentTouch_y=-1f;
			 showIndex=0;
			 isTouchDown=false;
			 // Hands control to drawCurrentFrame, which runs setOverStatus each frame until the
			 // counter resets the grid.
			 isSetOver=true;
			 isActionUp=true;
		 }
		 
		return true;
		}else{
			
			isTouchDown=false;
			return false;
		}
	}
	/**
	 * 设置录制密码
	 */
	public void setTempLockStep()
	{
		// Reads the live selection, so it must run before reSet clears it. Cells 1,2,3,6 become
		// "1236".
		StringBuffer  step=new StringBuffer();
		for(int i=0;i<selectedItems.size();i++)
		{
			 NineGrideItem item=selectedItems.get(i);
			 step.append(item.item_index);
			
			
		}
		lock_step=step.toString();
	}
	/**
	 * 获得重新等入手势密码
	 * @return 获得重新等入手势密码
	 */
	public String getSecondStep()
	{
		// Uses the same encoding as setTempLockStep, so a string comparison is enough to match two
		// patterns.
		StringBuffer  step=new StringBuffer();
		for(int i=0;i<selectedItems.size();i++)
		{
			 NineGrideItem item=selectedItems.get(i);
			 step.append(item.item_index);
			
			
		}
	    
		return step.toString();
	}
	@Override
	protected boolean animate() {
		
		
		// Reports true only while the error flag is set.
		return isSetError;
	}
	
	
	/**
	 * Inner, non-static class: it draws with the outer bitmaps and paint, and reads the outer
	 * isSetError and isTouchDown.
	 */
	private class NineGrideItem
	{
		/**时候被标识过了*/
	   public boolean  isSelected=false;
	   public float iX;
	   public float iY;
	   public float width;
	   public float height; 
	   public int item_index;
	   public float center_x;
	   public float center_y;
	   public NineGrideItem(float iX ,float  iY,float width ,float height ,int item_index)
	   {
		   this.iX=iX;
		   this.iY=iY;
		   this.width=width;
		   this.height=height;
		   this.item_index=item_index;
		   isSelected=false;
		   center_x=iX+width/2.f;
		   center_y=iY+height/2.f;
		   
	   }
	   /**
	    * 绘制每个item
	    * @param canvas
	    */
	   public void draw(Canvas canvas)
	   {
		   canvas.save();
		   canvas.translate(iX, iY);
		   if(isSelected)
		   {
			  if(!isSetError)
			  {
				  
				    canvas.drawBitmap(Selected_blue,0, 0, paint); 
			  }
			   else{
				   
				    canvas.drawBitmap(Selected_red,0, 0, paint); 
				   
			   }
			   
			   //手指是否仍按在屏幕上
			   if(isTouchDown)
			   {
				   
				   // The center image is offset by half the size difference of the two bitmaps;
				   // e.g. 120px selected and 100px unselected give 10px.
				   canvas.drawBitmap(selected_center,(Selected_blue.getWidth()-unSelected.getWidth())/2, (Selected_blue.getHeight()-unSelected.getHeight())/2, paint); 
			 
			   }else
			   {
				   
				   
				   canvas.drawBitmap(unselected_center,(Selected_blue.getWidth()-unSelected.getWidth())/2,(Selected_blue.getHeight()-unSelected.getHeight())/2, paint);  
			   }
			  
			   
			
		   }else{
			
			   canvas.drawBitmap(unSelected, 0, 0, paint); 
			   canvas.drawBitmap(unselected_center,(Selected_blue.getWidth()-unSelected.getWidth())/2,(Selected_blue.getHeight()-unSelected.getHeight())/2, paint);  
			  
		   }
		   canvas.restore();
	   }
	   
   }

	
}
