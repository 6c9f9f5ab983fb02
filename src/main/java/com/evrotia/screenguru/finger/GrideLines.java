/*
 * Draws an animated fingerprint grid onto a Canvas each frame and holds the state that drives it.
 * The owner calls init once, then draw every frame, while touch handling updates the public finger
 * and key fields and the setters. From these flags, draw picks the idle prompt, the down-then-up
 * scan line, the fingerprint with its dots and jittering lines, the failure blink, or the gather
 * progress bar. After enough frames of the result, allOver either saves a composite image to the
 * gather view or finishes the unlock activity. One static Paint is shared, so each step sets the
 * color and text size it needs.
 */
package com.evrotia.screenguru.finger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import java.util.Random;

/*
 * 绘制网格
 */
public class GrideLines {
	
	//网格颜色 绿色
	public static final int COLOR_GREEN = 0x9F00E300;
	//网格颜色 内部填充色
	public static final int COLOR_GREEN_INNER = 0x3C00E300;
	//网格颜色  灰色
	public static final int COLOR_GLAY = 0xAFBFBFBF;
	
	/**
	 * The grid is 10 columns by 13 rows, and init derives its height from the scan-line width
	 * using this 13:10 ratio.
	 */
	private static final int ROW_NUM = 13;
	private static final int COL_NUM = 10;
	private static final String scanDoneText = "指纹采样完成";
	private static final String tapToReturnText = "点击此处返回";
	
	//参与认证的点  7个
	private static final int CERTIFY_DOT_NUM = 7;
	
	//画笔
	private static final Paint PAINT = new Paint();
	
	//提示音放完后释放播放器
	private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
		// Releasing the player here means each prompt-sound player can be created and started
		// without keeping a reference to it.
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};
	
	
	//指纹认证线 间距 缩放系数
	private float lineTransLate_scal = 0.5f;
	//最大扫描次数
	private static final int SCAN_NUM = 20;
	//扫描线每次移动的距离
	private int scanStep = 0; 
	
	
	public static final int scanFailureCount_openLock_count = 20;
	
	//手指按下位置的x坐标
	public int finger_x = 0;
	//手指按下位置的y坐标
	public int finger_y = 0;
	
	//背景网格的高度
	public int Height;
	//背景网格的宽度
	public int Width;
	//背景网格的x坐标
	public int X;
	//背景网格的y坐标
	public int Y;
	
	public int gride_width = 0; 
	public int gride_height = 0;
	//上下文参数
	private Context ctx;
	
	//线的颜色
	private int currentColor = 0;
	//闪烁标志
	private boolean changeColor = true;
	//线闪烁时间频率
	private int iTicker = 0;
	
	//网格线Bitmap
	private Bitmap scan_line;
	
	//触摸屏按下标志
	private boolean isPressed = false;
	
	//手指是否已经认证结束
	private boolean isScanOver = false;
	/**
	 * Set through setScanFailure. Together with isKeyUp and isKeyUp_Right it makes draw run the
	 * failure blink, and it keeps dealScanOver from running for unlock scans.
	 */
	private boolean isScanFailure = false;
	
	//认证过程中，手指抬起标志
	public boolean isKeyUp = true;
	public boolean isKeyUp_Right = false;
	
	//网格线位置
	private int scanIndex = 0;
	
	
	//指纹认证过程中指纹图片显示的次数
	public int FingerShowTotal = 2; 
	/**
	 * Counts the dealScanOver frames of the current result: dots appear from 2, lines from 4, and
	 * allOver runs at 16. While it is zero, the certify dots are regenerated every frame.
	 */
	public int FingerShowIndex = 0;
	
	public int ScanFailureCount = 3;
	public int ScanFailureIndex = 0;
	
	public boolean isGatherFinger = false;
	/**
	 * Number of completed gather samples; once it reaches 3, draw shows only the progress bar and
	 * the done text.
	 */
	public int GatherCount = 0;
	
	//7个参与认证的点
	private int[] CERTIFY_DOTS = new int[ CERTIFY_DOT_NUM * 2];  
	//采集指纹将采集的指纹图像保存
	private GatherView gatherViewHookBack = null;
	
	
	public boolean isPressPositionError = false;//手指位置不正确
	
	//指纹扫描失败外边框闪烁次数
	private int scanFailureTotal = 15;
	private int scanFailureIndex = 0; 
	
	
	
	/**
	 * Frames the progress bar needs: dealProcessBar adds one item per frame and sets isProcessOk
	 * at 21.
	 */
	private static int process_total_step = 21;
	public int scanFailureCount_openLock = 0;
	
	
	private int total_procressLength = -1;
	private int procressLength = -1;
	
	private int process_step = 0;

	public boolean isProcessOk = false;
	//指纹认证线 间距
	private float lineTransLate = 0f;
	//指纹解锁过程中扫描线当前位置
	private int ScanOverIndex = 0; 
	
	
	
	/**
	 * 构造函数，初始化部分参数
	 * @param ctx
	 */
	public GrideLines(Context ctx){
		
		this.ctx = ctx; 
		
		
		currentColor = COLOR_GREEN;
		// PAINT is static, so this color also applies to drawing done by any other instance.
		PAINT.setColor(currentColor);
		PAINT.setAntiAlias(true);
		PAINT.setStrokeWidth(1.0f);
		
		// The width of this bitmap becomes the grid width in init, so it must be decoded before
		// init runs.
		scan_line = BitmapFactory.decodeStream(this.ctx.getResources()
				.openRawResource(R.drawable.scan_line));

	}
	
	
	public void init(boolean isGatherFingerView){
		
		this.gride_width = scan_line.getWidth();
		// Integer division: a 300 px wide bitmap gives 300 / 10 * 13 = 390 px of height.
		this.gride_height = gride_width / COL_NUM * ROW_NUM;
		
		this.Width = gride_width;
		this.Height = gride_height;
		
		// For a 390 px grid this is 19 px per frame, so the line covers 380 px in 20 steps.
		this.scanStep = Height / (SCAN_NUM);
		
		setXY();
		
		this.isGatherFinger = isGatherFingerView;
	}
	/**
	 * 根据是否隐藏状态栏设置网格位置
	 */
	private void setXY(){
		/*
		 * 隐藏状态栏与否 Y 坐标不同
		 */
		System.out.println("yincangzhuangtailan=  "+  ctx.getSharedPreferences(
				Global.SharedPreferences_name,
				Context.MODE_PRIVATE).getBoolean(
				"yincangzhuangtailan", true));
		// The preference defaults to true; when it is false, the grid sits 20 px higher.
		if (ctx.getSharedPreferences(
				Global.SharedPreferences_name,
				Context.MODE_PRIVATE).getBoolean(
				"yincangzhuangtailan", true)) {
			// Centered horizontally on the scan-line width, which is also the grid width.
			X = (Global.ScreenWidth -scan_line.getWidth()) / 2;
			Y = (int)(Global.ScreenHeight / 2.5f );
		}else{
			X = (Global.ScreenWidth -scan_line.getWidth()) / 2;
			Y = (int)(Global.ScreenHeight / 2.5f ) - 20 ;
			
		}
	}
	/**
	 * 	在指纹图片中随机生成 7个 认证的点
	 *	
	 * 	x坐标：  图片宽度的 10% - 90% 之间随机
	 *  y坐标：  从图片高度的 1/5 开始，点之间的间隔为图片高度的 1/10，并带有少量随机偏移
	 *  
	 */
	public void generateCertifyDots(){
		
		Random rand = new Random();
		
		//认证点之间间隔的长度
		int lenY = Global.finger.getHeight() / 10;
		//定义y坐标初始位置
		int uiY = Global.finger.getHeight()/(CERTIFY_DOT_NUM - 2);
		
		// Each iteration fills one x,y pair and advances k twice, so the 14-slot array yields 7
		// dots.
		for(int k = 0 ; k < CERTIFY_DOTS.length; k++){
			
			//生成0.1-0.9之间的随机数
			float f = rand.nextFloat();
			
			// Values below 0.1 are moved into 0.1–0.2 and values above 0.9 into 0.8–0.9, keeping x
			// within 10%–90% of the width.
			if( f < 0.1 ){
				f = (float) (f + 0.1);
			}else if( f> 0.9 ){
				f = (float) (f - 0.1);
			}
			
			//乘以图片的宽度，求x坐标
			int uix = (int) (Global.finger.getWidth() * f);
			
			//定义一个y坐标的随机增量，为间隔的 [-5%, 5%]
			float uiLen_arg = rand.nextFloat() ;
			// uiLen_arg / 10 lies in [0, 0.1), so the shift stays within plus or minus 5% of lenY,
			// which is up to 2 px when lenY is 40.
			float arg = lenY * (uiLen_arg / 10.0f - 0.05f);
			
			CERTIFY_DOTS[k] = uix;
			CERTIFY_DOTS[++k] = (int) (uiY + arg);
			uiY += lenY;
			
		}
		
	}
	
	/**
	 * 线的颜色改变
	 * 
	 */
	public void setColorChange() {
		if( currentColor == COLOR_GREEN ){
			currentColor = COLOR_GLAY;
		}else{
			currentColor = COLOR_GREEN;
		}
		
		PAINT.setColor(currentColor);
	}
	
	public void setGreenColor(){
		currentColor = COLOR_GREEN;
		PAINT.setColor(currentColor );
		 
	}
	
	
	
	/**
	 * 网格绘制I.触摸屏没有被按下，II.触摸屏被按下   1.扫描不失败，2.扫描失败
	 * @param canvas
	 */
	public void draw(Canvas canvas){
		//未按下时网格线闪烁
		if(!isPressed && changeColor && iTicker >= 5){
			// Gray is toggled in only while idle, once every five frames. On every other frame the
			// else branch restores green, so gray shows for a single frame.
			setColorChange();
			iTicker = 0;
		}else{
			setGreenColor();
		}
		
		canvas.save();
		
		
		// The position is recomputed while it is still zero, for example when draw runs before
		// init.
		if( X == 0 ||  Y == 0 ){
			setXY();
		}
		canvas.translate(X , Y );

		canvas.save();
		// Using <= draws 14 horizontal and 11 vertical lines, so the outer border is included. The
		// spacing is the integer division of the grid size.
		for (int i = 0; i <= ROW_NUM; i++) {
			canvas.drawLine(0, 0, gride_width, 0, PAINT);
			canvas.translate(0, gride_height / ROW_NUM);
		}
		canvas.restore();
		
		canvas.save();
		for (int i = 0; i <= COL_NUM; i++) {
			canvas.drawLine(0, 0, 0, gride_height, PAINT);
			canvas.translate(gride_width / COL_NUM, 0);
		}
		canvas.restore();
		
		//采集完3次指纹后显示进度条和完成提示
		if(isGatherFinger && GatherCount >= 3){
			dealStartScreen(canvas);
		}else{
			//处理触摸状态
			dealOnTouch(canvas);
			
			//指纹扫描结束
			if(isScanOver){
				
				//创建7个点, once per scan: they stay fixed while they are shown
				if(FingerShowIndex == 0)
					generateCertifyDots();
				//当手指抬起时
				if(isKeyUp && isGatherFinger){
					// In gather mode the result is shown even when the scan is marked failed; the
					// next branch shows it for unlock only when the scan has not failed.
					System.out.println("--");
					//打印指纹图片等信息
					dealScanOver(canvas);
				}else if(isKeyUp && !isScanFailure ){
					System.out.println("++");
					//打印指纹图片等信息
					dealScanOver(canvas);
				}
			}
			
			//扫描失败标志
			if(isKeyUp && isScanFailure && isKeyUp_Right){
				//绘制扫描失败
				dealScanFailure(canvas);
			}

			//如果正在进行指纹采样，且没有扫描结束，且GatherCount < 3时
			if(isGatherFinger && isKeyUp && !isScanOver && GatherCount < 3){
				// Prompts for the next of the three samples, only while no scan is in progress.
				gatherScanInfo(canvas);
			}
			
			
		}
		canvas.restore(); 
		// Drives the blink timing checked at the start of draw.
		iTicker++;
		
	}

	
	
	public void dealStartScreen( Canvas canvas){
		
		//case 手指长按的次数大于等于3时
		canvas.save();
		
		if( isProcessOk ){
			PAINT.setTextSize(36.0f);
			// The text is centered horizontally in grid coordinates, at one third and two thirds
			// of the grid height.
			canvas.drawText(scanDoneText, (gride_width - PAINT.measureText(scanDoneText)) / 2.0f , gride_height / 3, PAINT);
			canvas.drawText( tapToReturnText,  (gride_width - PAINT.measureText( tapToReturnText)) / 2.0f , gride_height / 3 * 2, PAINT);
		}else{
			dealProcessBar(canvas);
		}
		canvas.restore();
		
		
	}
	/**
	 * I.扫描失败，闪烁框框
	 * @param canvas
	 */
	public void dealScanFailure(Canvas canvas){
		
		
		if(scanFailureIndex < scanFailureTotal){  
			// The text is hidden at indexes 0, 5 and 10, so it blinks across the 15 frames.
			if(scanFailureIndex % 5 != 0 ){
				//绘制扫描失败
				canvas.save();
				PAINT.setTextSize(36.0f);
				
				String s1 = "指纹扫描失败";
				String s2 = "长按重新扫描";
				
				canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2.0f , gride_height / 3, PAINT);
				canvas.drawText( s2,  (gride_width - PAINT.measureText( s2)) / 2.0f , gride_height / 3 * 2, PAINT);
				
				canvas.restore();
			}
			
		}
		scanFailureIndex++;
		
		// The equality check makes the vibration fire once. The index keeps growing until
		// Rest_gather clears it, so the text stays hidden after that.
		if(scanFailureIndex == scanFailureTotal){
			// 扫描失败
			if (ctx != null) {
				if (ctx.getSharedPreferences(
						Global.SharedPreferences_name,
						Context.MODE_PRIVATE).getBoolean(
						"kaiqizhengdong", false) && FingerSurface.vibrator != null) {
					FingerSurface.vibrator.vibrate(
							FingerSurface.pattern, -1);
					
				}
			}
		}
		
	}
	
	
	
	/**
	 * 扫描失败点击
	 * @param canvas
	 */
	public void dealScanFailure_noTicker(Canvas canvas){
		// Same text as dealScanFailure, but drawn every frame with no blinking or vibration;
		// dealOnTouch uses it when the finger position is wrong.
		canvas.save();
		PAINT.setTextSize(36.0f);
		
		String s1 = "指纹扫描失败";
		String s2 = "长按重新扫描";
		
		canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2.0f , gride_height / 3, PAINT);
		canvas.drawText( s2,  (gride_width - PAINT.measureText( s2)) / 2.0f , gride_height / 3 * 2, PAINT);
		
		canvas.restore();
	}
	
	/**
	 * 显示采集指纹的提示文字
	 * @param canvas
	 */
	public void gatherScanInfo(Canvas canvas){
		//上一次画笔颜色
		int bakColor = PAINT.getColor();
		
		canvas.save();
		PAINT.setTextSize(36.0f);
		PAINT.setColor(COLOR_GREEN);
		
		String s1 = "长按搜集指纹";
		if(GatherCount == 0){
			s1 += "一";
		}else if(GatherCount == 1){
			s1 += "二";
		}else if(GatherCount == 2){
			s1 += "三";
		}
		canvas.drawText(s1, (gride_width - PAINT.measureText(s1)) / 2.0f , gride_height / 2, PAINT);
		
		canvas.restore();
		// Restores the previous color of the shared paint.
		PAINT.setColor(bakColor);
	}
	
	
	public void dealProcessBar(Canvas canvas){
		canvas.save();
		
		// The bar sits centered 20 px below the grid.
		canvas.translate((gride_width - Global.process_bar_bg.getWidth()) / 2,gride_height + 20);
		
		canvas.drawBitmap(Global.process_bar_bg, 0, 0, PAINT);
		
		// Items start half an item width in, and each drawn item moves the origin right by one
		// item width.
		canvas.translate(Global.process_bar_item.getWidth()/2,0);
		for(int i = 0 ; i < process_step; i++){
			canvas.drawBitmap(Global.process_bar_item, 0, 0, PAINT);
			canvas.translate(Global.process_bar_item.getWidth(),0);
		}
		
		// Steps back over the last item and lines up the spot's vertical center with the item row,
		// marking the head of the bar.
		canvas.translate(-Global.process_bar_item.getHeight(),-Global.process_bar_spot.getHeight()/2 + Global.process_bar_item.getHeight()/2);
		canvas.drawBitmap(Global.process_bar_spot, 0, 0, PAINT);
		// Advancing once per frame animates the bar; after 21 frames dealStartScreen switches to
		// the done text.
		process_step++;
		if(process_step >= process_total_step)
			isProcessOk = true;
		
		canvas.restore();
		
	}
	
	
	
	/**
	 * II.指纹扫描成功
	 * @param canvas
	 */
	public void dealScanOver(Canvas canvas) {
		/***
		 * 手指抬起后，显示指纹图像、认证点和认证线
		 */
		
		
		canvas.save();

		// 1.移动到屏幕原点
		canvas.translate(-X, -Y);

		//1.根据手指点击的位置对图片进行移动
		canvas.translate(finger_x - Global.finger.getWidth() / 2,
		finger_y - Global.finger.getHeight() / 2);
		//2.绘制指纹图片
		canvas.drawBitmap(Global.finger, 0, 0, PAINT);

		//3.显示指纹信息 包括认证点和认证线
		drawCertifyDot_savepic(canvas);
		// Runs after the dots, so the lines are drawn on top. It may call allOver, which can reset
		// the scan state or finish the activity.
		showCertifyLines(canvas);

		canvas.restore();
		// Incremented after drawing, so showCertifyLines first sees 16 on the 17th frame shown.
		FingerShowIndex++;


	}




	/**
	 * 显示认证线条
	 * @param canvas
	 */
	public void showCertifyLines(Canvas canvas){
		
		canvas.save();
		
		// The first call only arms the jitter offset; later calls shift the lines by 5 px, plus or
		// minus 0.5 px vertically.
		if( lineTransLate == 0 ){
			lineTransLate = lineTransLate_scal;
		}else{
			//偏移认证线，产生抖动效果
			canvas.translate(5,lineTransLate+5);
		}
		
		if(FingerShowIndex >= 4)
			drawCertifyLines_savepic(canvas);
		
		// Every fourth frame the sign of the offset flips, so the lines jump between two
		// positions.
		if( (FingerShowIndex % 4) == 0){
			if(lineTransLate == lineTransLate_scal )
				lineTransLate = -lineTransLate_scal;
			else
				lineTransLate = lineTransLate_scal;
		}
		

		if( FingerShowIndex >= 16 && ctx != null){
			
			/**
			 * 显示次数足够后结束认证
			 */
			allOver();
		}
		
		canvas.restore();
		
	}
	
	/**
	 * 按顺序连接认证点，绘制认证线
	 * @param canvas
	 */
	public void drawCertifyLines_savepic(Canvas canvas){
		
		canvas.save();
		//拿到点
		int x1 = CERTIFY_DOTS[0];
		// Each later pair is joined to the one before it, giving 6 segments for 7 dots.
		int y1 = CERTIFY_DOTS[1];
		
		 
		for(int i = 2; i < CERTIFY_DOTS.length; i++){
			
			int x2 = CERTIFY_DOTS[i];
			int y2 = CERTIFY_DOTS[++i];
			PAINT.setColor(0xFFFF5050);
			// Only the frame at index 8 uses the second color. The shared paint keeps this color
			// until draw resets it on the next frame.
			if( FingerShowIndex == 8){
				PAINT.setColor(0xFFE9C639);
			}
			canvas.drawLine(x1, y1, x2, y2 , PAINT);
			x1 = x2;
			y1 = y2;
			
		}
		
		canvas.restore();
		
	}
	
	/**
	 * 认证过程中绘制指纹认证点
	 * @param canvas
	 */
	public void drawCertifyDot_savepic(Canvas canvas){
		
		// Dots appear from the third frame shown. allOver runs with the index at 16, so its saved
		// image includes them.
		if( FingerShowIndex >=2){
			for(int i = 0 ; i < CERTIFY_DOTS.length; i++){
				
				// ++i consumes the y value of each pair.
				canvas.drawBitmap(Global.certify_point, CERTIFY_DOTS[i], CERTIFY_DOTS[++i], PAINT);
				
			}
		}
		
		
	}
	
	
	/**
	 * 认证结束：采集时保存指纹图片（指纹 + 点 + 线），解锁时播放提示音并关闭界面
	 */
	public void allOver(){
		
		// The type of the context decides the mode: gather saves a sample, while unlock plays the
		// access sound and closes the activity.
		if( ctx instanceof GatherFinger ){
			/*
			 * 将事件图片  点图片  线图片  保存到bitmap里面去 并且更新到gatherviewhookback  
			 * 更新指纹采样界面
			 */
			//事件图像
			Bitmap bitmap = Bitmap.createBitmap(Global.finger.getWidth(), Global.finger.getHeight(), Bitmap.Config.ARGB_8888);
			// The composite is drawn at the fingerprint image's size and origin, so the dots and
			// lines use the same coordinates as on screen.
			Canvas tmpCanvas = new Canvas(bitmap);
			//1.加入事件照片
			tmpCanvas.drawBitmap(Global.finger,0, 0, PAINT);
			//2.绘制点
			drawCertifyDot_savepic(tmpCanvas);
			//3.绘制线条
			drawCertifyLines_savepic(tmpCanvas);
			
			//4.设置更新后的图片
			gatherViewHookBack.setFingerImage(bitmap);
			
			// gatherViewHookBack must already be set. The reset returns the scan to idle for the
			// next sample, and GatherCount is then incremented.
			Rest_gather();
			//5.采样累加
			GatherCount++;
			
		}else if( ctx instanceof Finger ){

			if (ctx != null) {
				if (ctx.getSharedPreferences(
						Global.SharedPreferences_name,
						Context.MODE_PRIVATE).getBoolean(
						"kaiqishengying", false)) {
					MediaPlayer mp = MediaPlayer.create(ctx,
							R.raw.access);
					if (mp != null) {
						mp.setLooping(false);
						mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
						mp.start();
					}
				}
			}
			((Activity) ctx).finish();
		}
		
	}	
	
	
	/**
	 * 根据触摸状态绘制提示或扫描线
	 */
	public void dealOnTouch(Canvas canvas){
		
		//3.触摸屏没被按下时一直显示“长按扫描指纹”
		if (!isPressed) {
			
			canvas.save();
			
			//将启动指纹扫描画面 移到网格下方居中
			canvas.translate((gride_width - Global.scan_please.getWidth()) / 2,gride_height + 20);
			
			//显示提示信息：长按扫描指纹
			drawScanPleanse(canvas);
			
			canvas.restore();
		}else{
			
			if( isPressPositionError ){
				
				/**
				 *  情况1：  手指位置不正确  指纹扫描失败
				 */
				dealScanFailure_noTicker( canvas );
				
			}else if(isScanOver || isKeyUp ){
					
				/**
				 * 情况1：  扫描结束
				 * 情况2：  手指已抬起
				 */
				canvas.save();
				// The scan-over image is centered above the grid, one twentieth of the screen
				// height up. drawScanOver shows it only while the finger is still down.
				canvas.translate((gride_width - Global.scan_over.getWidth()) / 2, -Global.ScreenHeight/20);
				
				drawScanOver(canvas);
				
				canvas.restore();
			}else{	
				
				//触摸屏被按下&按下的位置正确  向下扫描指纹
				
				canvas.save();
				
				//如果当前指纹还没扫描到底
				int tranSlateY = 0;
				// Indexes 0–20 move the line down, and 21–40 move it back up as 2*20 − scanIndex.
				// At 41 the offset becomes negative and the scan ends. With scanStep 19, index 25
				// gives 19 * 15 = 285 px.
				if (scanIndex <= SCAN_NUM) { //0 - 20
					
					//1.从网格顶部向下扫描
					tranSlateY = scanStep * (scanIndex); 
				} else {
					
					//2.扫描到底后往上扫描
					tranSlateY = scanStep * ((SCAN_NUM * 2) - scanIndex);
				}

				//如果还在扫描指纹
				if (tranSlateY >= 0) {
					canvas.translate(0,tranSlateY);
					drawScanLine(canvas);
					scanIndex++;
				}
				else {
					// scanIndex is not advanced here, so later frames stay in this branch until a
					// reset.
					isScanOver = true;
					System.out.println("scan over");
				}

				canvas.restore();
			}
			
		}
	}
	
	/**
	 * 指纹扫描结束，
	 * @param canvas
	 */
	public void drawScanOver(Canvas canvas){
		
		if( !isKeyUp ){
			canvas.drawBitmap(Global.scan_over, 0, 0, PAINT);
		}
		
	}
	
	/**
	 * 指纹扫描失败，显示扫描失败图片
	 * @param canvas
	 */
	public void drawScanFailure(Canvas canvas){
		
		
		//如果显示3次
		if( ScanFailureIndex < ScanFailureCount){

			canvas.save();
		
			//移到网格上方
			canvas.translate(Global.scan_failure.getWidth()/2,-Finger.SCREEN_HEIGHT/20);
			
			//显示扫描失败图片
			canvas.drawBitmap(Global.scan_failure, 0, 0, PAINT);
			
			canvas.restore();
			ScanFailureIndex++;
		}else{
			// The image is drawn on three consecutive calls, then one call resets the counter
			// without drawing.
			ScanFailureIndex = 0;
		}
	}
	
	
	/**
	 * 绘制“长按扫描指纹”提示图片
	 */
	public void drawScanPleanse(Canvas canvas){
		
		canvas.drawBitmap(Global.scan_please, 0, 0, PAINT);
		
	}
	/**
	 * 绘制扫描提示 （扫描线）
	 */
	public void drawScanLine(Canvas canvas){
		canvas.drawBitmap(scan_line, 0, 0, PAINT);
		
	}

	
	public boolean isPressed() {
		return isPressed;
	}

	
	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}
	
	//重置按钮状态
	public void reset(){
		// State is cleared only while no scan has finished, so a completed result survives a touch
		// reset. Unlike Rest_gather, this sets isKeyUp to false.
		if(!isScanOver){
			isPressed = false;
			isScanOver = false;
			isKeyUp = false;
			scanIndex = 0;
			FingerShowIndex = 0;
			setPressed(false);
			isPressPositionError = false;
		}
	}
	/**
	 * 重置采集状态
	 */
	public void Rest_gather(){
		
		// Returns every scan, failure and display counter to idle; allOver uses it between gather
		// samples.
		isPressed = false;
		isScanOver = false;
		ScanOverIndex = 0;
		scanIndex = 0;
		FingerShowIndex = 0;
		isScanFailure = false;
		scanFailureIndex = 0;
		isKeyUp = true;
		isKeyUp_Right = false;
		setPressed(false);
		isPressPositionError = false;
	}
	
	public boolean isScanFailure() {
		return isScanFailure;
	}

	
	public void setScanFailure(boolean isScanFailure) {
		this.isScanFailure = isScanFailure;
	}
	
	public GatherView getGatherViewHookBack() {
		return gatherViewHookBack;
	}

	
	public void setGatherViewHookBack(GatherView gatherViewHookBack) {
		this.gatherViewHookBack = gatherViewHookBack;
	}

	
	public boolean isScanOver() {
		return isScanOver;
	}

	
	public void setScanOver(boolean isScanOver) {
		this.isScanOver = isScanOver;
	}

	
	/**
	 * 扫描结束时累加失败次数，并播放错误提示音
	 */
	public void addFailureCount(){
		
		// A failed unlock is counted only once a scan has finished, and each such call adds one.
		if(isScanOver ){
			
			scanFailureCount_openLock++;
			//播放声音
			if ( ctx != null) {
				if (ctx.getSharedPreferences(
						Global.SharedPreferences_name,
						Context.MODE_PRIVATE).getBoolean(
						"kaiqishengying", false)) {
					MediaPlayer mp = MediaPlayer.create(ctx,R.raw.error);
					if (mp != null) {
						mp.setLooping(false);
						mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
						mp.start();
					}
				}
			}
			
		}
		
	}
	
	
	
}
