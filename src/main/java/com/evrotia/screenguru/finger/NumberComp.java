/*
 * Draws a vertical column of digit bitmaps from a shared 25-entry pattern, where an entry of 0 or
 * 1 picks a bitmap and 2 leaves a gap. drawNum walks the pattern from the current index and wraps
 * at its end. addIndex moves the start back by one, so successive frames scroll the column.
 */
package com.evrotia.screenguru.finger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class NumberComp {
	
	/**
	 * Captured during class initialization, so the Global bitmaps must be loaded before this class
	 * is first used.
	 */
	public static final Bitmap[] digitBitmaps = new Bitmap[]{ 
			Global.bg_zero,Global.bg_one 
	};
	
	
	
	public static final int[] bitmapIndexes;
	
	static{
		
		int[] initial = new int[25];
		initial[2] = 1;
		initial[4] = 2;
		initial[5] = 1;
		initial[7] = 1;
		initial[8] = 1;
		initial[9] = 1;
		initial[12] = 1;
		initial[13] = 2;
		initial[14] = 2;
		initial[15] = 1;
		initial[17] = 1;
		initial[19] = 1;
		initial[20] = 1;
		initial[21] = 1;
		initial[24] = 1;
		bitmapIndexes = initial;
		
	}
	
	public Paint paint = new Paint();
	
	public int width,height;
	public int X ,Y;
	
	public int numberHeight = 20;
	//绘制的个数
	public int drawNumberSize = 0;
	
	private int index = 0;
	private int startIndex = 0 ;
	
	public NumberComp(int index){
		System.out.println("index-> " + index);
		startIndex = new Random().nextInt(10);
		
		// One row per twentieth of the screen height, for example 64 rows for 1280 px.
		drawNumberSize = Finger.SCREEN_HEIGHT / 20;
		
	}
	
	
	public void generateBitmapIndex(){
		
		Random rnd = new Random();
		
		// The pattern is static, so rerolling it changes it for every instance.
		for(int i = 0 ; i < bitmapIndexes.length; i++){
			
			bitmapIndexes[i] = rnd.nextInt(3);
			
		}
	}
	
	/**
	 * 绘制
	 * @param canvas
	 */
	public void drawNum( Canvas canvas ){
		
		canvas.save();
		
		for(int i = 0; i < drawNumberSize;i++){

			// Wrapping lets the pattern repeat when there are more rows than entries.
			if( index >= bitmapIndexes.length ){
				index = 0;
			}
			
			
			if(bitmapIndexes[index] < 2)
				canvas.drawBitmap(digitBitmaps[bitmapIndexes[index]], X, i*numberHeight, paint);
			index++;
			
		}
		
		canvas.restore();
	}
	
	/**
	 * 起始位置前移一位，小于0时从数组末尾重新开始
	 */
	public void addIndex(){
		
		startIndex--;
		if(startIndex < 0){
			startIndex = bitmapIndexes.length - 1  ;
		}
		
		index = startIndex;
	}
	
	
	
	
	
}
