/*
 * Draws a slide-to-unlock bar: a background bitmap stretched by repeating its middle, a hint text
 * with a moving highlight, and a button bitmap that is dragged along x. Touches go from onTouch
 * into a GestureDetector, whose onDown, onScroll and onFling callbacks update buttonX, isLighting
 * and the highlight state that drawCurrentFrame reads. On release, a button at the right end
 * finishes the hosting Activity, so the context must be an Activity. Otherwise resetButton
 * attaches a motion that animate() follows back to MARGIN; animate() also advances lightOffset on
 * every Screen tick.
 */
package com.evrotia.screenguru.finger.unlockslide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrotia.screenguru.finger.Finger;
import com.vallaria.android.Component;
import com.vallaria.android.motion.CFMotion;
import com.vallaria.android.motion.FMLinear;

public class SlidelockComponent extends Component implements GestureDetector.OnGestureListener {
	private Paint mPaint;
	private GestureDetector mDetector = null;

	private int mMoveWidth, mMoveHeight; // 滑块的宽高
	private float buttonX, buttonY, textX, textY; // 滑块，文本坐标
	private float textWidth; // 文本字长
	private int BORDER_WIDTH; // 填充宽度
	private int MID_WIDTH; // 中间填充长度
	private boolean isLighting = true; // 是否开启提示文字闪光
	private float lightOffset = 0; // 提示文字闪光峰宽度偏移量

	private Bitmap bottomBg, button;

	/**
	 * Static and rewritten by every init, so all instances share the margin chosen for the current
	 * screen width.
	 */
	private static int MARGIN = 30;
	private static final int MOVE_STEP = 15; // 闪光动画单次平移的像素数
	private static final String TEXT = "移动滑块来解锁"; // 提示文字
	// 提示文字闪光的渐变色组
	private static final int GRAY_COLOR = 0xFF444444;
	private static final int WHITE_COLOR = 0xFFFFFFFF;
	private static final int[] GRADIENT_COLOR = { GRAY_COLOR, GRAY_COLOR,
			GRAY_COLOR, GRAY_COLOR, WHITE_COLOR };

	public SlidelockComponent(Context context, int iX, int iY, int iWidth,
			int iHeight, Bitmap bgBitmap, Bitmap button) {
		// A ticker of 1 makes Component.animateAllChildren call animate() on every pass of the
		// Screen loop.
		super(context, 1, iX, iY, iWidth, iHeight);
		this.bottomBg = bgBitmap;
		this.button = button;
		mDetector = new GestureDetector(this);
		init();
	}

	private void init() {
		int offset = 0;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Screens at least 480 wide get margin 30, vertical offset 3 and text size 36; narrower
		// ones get 20, 2 and 24.
		if (Finger.SCREEN_WIDTH >= 480) {
			MARGIN = 30;
			offset = 3;
			mPaint.setTextSize(36);
		} else {
			MARGIN = 20;
			offset = 2;
			mPaint.setTextSize(24);
		}

		textWidth = mPaint.measureText(TEXT);
		// The highlight starts one text width left of the text, so each sweep begins off the text.
		lightOffset = -textWidth;

		// The left and right borders each use half of the background bitmap. MID_WIDTH is the
		// width of each repeated middle slice; the component keeps its width but takes the
		// bitmap's height.
		BORDER_WIDTH = bottomBg.getWidth() / 2;
		MID_WIDTH = bottomBg.getWidth() / 5;
		setSize(getWidth(), bottomBg.getHeight());
		mMoveWidth = button.getWidth();
		mMoveHeight = button.getHeight();

		// Centres the text in the width right of the button. Example: width 400, button 80, text
		// 160 gives 80 + (400 - 80 - 160) / 2 = 160.
		textX = mMoveWidth + (getWidth() - mMoveWidth - textWidth) / 2;
		textY = (getHeight() / 2) + mPaint.getTextSize() / 2
				- getHeight() / 32;
		buttonX = MARGIN;
		buttonY = ((getHeight() - mMoveHeight) / 2) + offset;
	}

	@Override
	protected void drawCurrentFrame(Canvas canvas) {
		int xStart = BORDER_WIDTH;
		int xEnd = getWidth() - BORDER_WIDTH;
		// Width left between the two borders. Example: a 100-wide bitmap gives borders of 50 and
		// slices of 20; a 400-wide component then leaves 300, filled by ceil(300 / 20) = 15
		// slices.
		int center = xEnd - xStart;

		// draw border left
		canvas.save();
		canvas.clipRect(0, 0, BORDER_WIDTH, getHeight());
		canvas.drawBitmap(bottomBg, 0, 0, null);
		canvas.restore();

		// draw center
		int count = (int) Math.ceil((double) center / MID_WIDTH);
		for (int i = 0; i < count; i++) {
			canvas.save();
			canvas.clipRect(BORDER_WIDTH + MID_WIDTH * i, 0, BORDER_WIDTH
					+ MID_WIDTH * i
					+ (center > MID_WIDTH ? MID_WIDTH : center), getHeight());
			// The bitmap is shifted so that the clipped window shows its middle fifth. With a
			// 100-wide bitmap, slice i clips from 50 + 20i and draws the bitmap at 20i + 10, which
			// exposes columns 40 to 60.
			canvas.drawBitmap(bottomBg, MID_WIDTH * i + (MID_WIDTH / 2), 0,
					null);
			canvas.restore();
			center -= MID_WIDTH;
		}

		// draw border right
		canvas.save();
		canvas.clipRect(getWidth() - BORDER_WIDTH, 0, getWidth(), getHeight());
		canvas.drawBitmap(bottomBg, getWidth() - bottomBg.getWidth(), 0, null);
		canvas.restore();

		float delta = buttonX - MARGIN;
		if (delta > 0) {
			mPaint.setColor(GRAY_COLOR);
			// Fades by 3 per pixel moved, with delta truncated first. At delta 50, alpha is 105;
			// from 85 pixels on, alpha is not above 0, so the text is skipped.
			int alpha = 255 - (int) delta * 3;
			if (alpha > 0) {
				mPaint.setAlpha(alpha); // alpha渐变
				canvas.drawText(TEXT, textX, textY, mPaint);
			}
		}

		// draw text
		// 在两个状态时的文本效果，一个是闪光效果（开启闪光并且滑块回到起始位置）
		// 另一个是不开启闪光效果并且滑块回到起始位置之前
		// 另外的情况下，文本没有任何处理就直接显示

		if (isLighting && buttonX <= MARGIN) {
			// 文本闪光的渐变
			Shader shader = new LinearGradient(lightOffset, 0, lightOffset
					+ textWidth, 0, GRADIENT_COLOR, null, Shader.TileMode.MIRROR);
			mPaint.setShader(shader);
			// 使描画效果跟着Shader渐变
			canvas.drawText(TEXT, textX, textY, mPaint);
			mPaint.setShader(null);
		} else if (!isLighting && delta <= 0) {
			mPaint.setColor(GRAY_COLOR);
			canvas.drawText(TEXT, textX, textY, mPaint);
		}

		// Restores full alpha after the fade, so the button is always drawn opaque.
		mPaint.setAlpha(255);
		// draw button
		mPaint.setColor(WHITE_COLOR);
		canvas.drawBitmap(button, buttonX, buttonY, mPaint);
	}

	@Override
	public boolean animate() {
		boolean ret = false;
		if (motion != null) {
			if (!motion.isFinished()) {
				// The motion was already advanced by animateAllChildren before this call, so only
				// its position is copied here.
				buttonX = motion.getCurX();
				ret = true;
			} else {
				detachAnimator(motion);
				ret = false;
			}
		}

		// 设置提示文字闪光效果
		lightOffset += MOVE_STEP;
		// With a text width of 160, the offset runs from -160 in steps of 15 and resets after 43
		// ticks, once it reaches 480.
		if (lightOffset >= textWidth * 3) {
			// 当闪光移动到3个提示文字长度时重置
			lightOffset = -textWidth;
		}

		// Requests a redraw on every tick while the highlight is on or the return motion is
		// running.
		return isLighting | ret;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		if (isTouchedIn(x, y)) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// 手指离开的时候
				// The detector sees the release first, so a fling can still move the button.
				mDetector.onTouchEvent(e);
				// A button clamped at its rightmost position satisfies this, since onScroll and
				// onFling cap buttonX at iWidth - MARGIN - mMoveWidth.
				if (buttonX + mMoveWidth >= iWidth - MARGIN) {
					((Activity) context).finish();
				} else {
					resetButton();
				}
			} else {
				mDetector.onTouchEvent(e);
			}
			return true;
		} else {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				// A release outside the bar still sends the button home. Returning false lets
				// Screen offer the event to components below.
				resetButton();
			}
			return false;
		}
	}

	/**
	 * 复位，滑块回到初始位置
	 */
	private void resetButton() {
		isLighting = true; // 滑块返回时并开启提示文字闪光
		lightOffset = -textWidth; // 从头开始

		// Moves from the current x to MARGIN at the same y. animate() copies its x into buttonX
		// until it finishes.
		CFMotion animator = new FMLinear(1, 2, buttonX, buttonY, MARGIN,
				buttonY, 5, 0, 0);
		attachAnimator(animator);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		float down_x = e.getX();
		// Only a press on the button's resting span turns the highlight off.
		if (down_x > MARGIN && down_x < MARGIN + mMoveWidth) {
			isLighting = false; // 手指按下时关闭提示文字闪光
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The detector can pass a null first event, so nothing moves then.
		if (e1 != null && e2 != null) {
			float x1 = e1.getX();
			if (x1 > MARGIN && x1 < MARGIN + mMoveWidth) {
				// Centres the button under the finger, but only for drags that began on the
				// button's resting span. With iWidth 400, MARGIN 30 and button 80, x stays within
				// 30 to 290, so a finger at 350 is clamped to 290.
				buttonX = e2.getX() - mMoveWidth / 2;
				if (buttonX > iWidth - MARGIN - mMoveWidth) {
					buttonX = iWidth - MARGIN - mMoveWidth;
				} else if (buttonX < MARGIN) {
					buttonX = MARGIN;
				}
			}
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
			float velocityX, float velocityY) {
		// A rightward fling of more than 8 pixels, faster than 50 pixels per second, snaps the
		// button under the lift point with the same clamp. The start point is not checked here.
		if (moveEvent.getX() - downEvent.getX() > 8
				&& Math.abs(velocityX) > 50) {
			buttonX = moveEvent.getX() - mMoveWidth / 2;
			if (buttonX > iWidth - MARGIN - mMoveWidth) {
				buttonX = iWidth - MARGIN - mMoveWidth;
			} else if (buttonX < MARGIN) {
				buttonX = MARGIN;
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
}
