/*
 * Collects touch pressure and size samples for one press and reduces the size samples to a
 * minimum, maximum and integer variance. It also draws a green framed box at X and Y, holding an
 * optional recorded picture of a finger. Callers add samples through setFingerPresserAndSize, call
 * analysisPressData on release and may clear everything with removeAllData.
 */
package com.evrotia.screenguru.finger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class GatherRect {
	public int X;
	public int Y;
	public int Width;
	public int Height;
	public float pressure = -1;
	public float size = -1;
	/**
	 * Sentinel starting values (min 1000, max 0) that analysisPressData replaces when samples
	 * exist.
	 */
	public int size_min = 1000;
	public int size_max = 0;
	public float size_variance = 0;
	public int pressure_min = 1000;
	public int pressure_max = 0;
	public float pressure_variance = 0;

	private Picture pictureDrawable = null;
	private ArrayList<Integer> sizeData = new ArrayList<Integer>();
	private ArrayList<Integer> pressureData = new ArrayList<Integer>();
	private static final Paint PAINT = new Paint();

	public void addSize(int size) {
		sizeData.add(size);
	}

	public void addPressure(int pressure) {
		pressureData.add(pressure);
	}

	public void draw(Canvas canvas) {

		canvas.save();
		canvas.translate(X, Y);

		// The fill is inset by 1 px and made 2 px smaller, so the stroked border around it stays
		// visible.
		canvas.save();
		canvas.translate(1, 1);
		PAINT.setStyle(Paint.Style.FILL);
		PAINT.setColor(GrideLines.COLOR_GREEN_INNER);
		canvas.drawRect(new Rect(0, 0, Width - 2, Height - 2), PAINT);
		canvas.restore();

		PAINT.setColor(GrideLines.COLOR_GREEN);
		PAINT.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new Rect(0, 0, Width, Height), PAINT);
		if (pictureDrawable != null) {
			pictureDrawable.draw(canvas);
		}
		canvas.restore();
	}

	public Picture getFingerPress() {
		return pictureDrawable;
	}

	/**
	 * Scales the bitmap so its height equals Height, tilts it by a random -5..4 degrees, centres
	 * it horizontally and records it. For example, a 400 px bitmap in a box with Height 200 is
	 * scaled by 0.5.
	 */
	public void setFingerPress(Bitmap fingerPress) {

		pictureDrawable = new Picture();
		Canvas c = pictureDrawable.beginRecording(Width, Height);
		Matrix matrix = new Matrix();
		float scale = ((float) Height) / fingerPress.getHeight();
		matrix.postScale(scale, scale);
		matrix.postRotate(new Random().nextInt(10) - 5);

		Bitmap b = Bitmap.createBitmap(fingerPress, 0, 0,
				fingerPress.getWidth(), fingerPress.getHeight(), matrix, true);
		c.drawBitmap(b, (Width - b.getWidth()) / 2, 0, null);
		pictureDrawable.endRecording();
	}

	public void analysisPressData() {
		// With no samples, the previous values stay untouched.
		if (sizeData.size() > 0) {
			size_min = size_max = sizeData.get(0);
			float avg = 0;
			avg += size_min;
			for (int i = 1; i < sizeData.size(); i++) {
				int size = sizeData.get(i);
				if (size < size_min) {
					size_min = size;
				} else if (size > size_max) {
					size_max = size;
				}

				avg += size;
			}

			avg = avg / sizeData.size();

			// For sizes 300, 340 and 320, the mean is 320, the squared deviations sum to 800, and
			// the variance becomes 266 after integer truncation.
			int totle = 0;
			for (int i = 0; i < sizeData.size(); i++) {
				int size = sizeData.get(i);
				totle += Math.pow((size - avg), 2);
			}
			size_variance = (int) (totle / sizeData.size());

			System.out.println("size_min = " + size_min);
			System.out.println("size_max = " + size_max);
			System.out.println("size_variance = " + size_variance);
		}
	}

	public void removeAllData() {
		sizeData.clear();
		pressureData.clear();
		size_min = 1000;
		size_max = 0;
		size_variance = 0;
		pressure_min = 1000;
		pressure_max = 0;
		pressure_variance = 0;
	}

	/**
	 * Scales the raw floats by 1000 and truncates them, so a size of 0.25 is stored as 250.
	 */
	public void setFingerPresserAndSize(float preSize, float siSize) {
		addPressure((int) (preSize * 1000));
		addSize((int) (siSize * 1000));
	}
}
