/*
 * Draws a background and an ordered list of Components on its own thread. surfaceCreated starts
 * run(), which on each pass ticks every component, repaints only when isAnimateRun is set, then
 * sleeps for the rest of iFrameDelay. Redraws are requested by updateScreen, which add, remove and
 * handled touches call, and by components' animate results through setAnimateRun. List order sets
 * paint order, with later entries on top, and touches go from the last entry down.
 */
package com.vallaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

public class Screen extends SurfaceView implements SurfaceHolder.Callback,
        Runnable, View.OnTouchListener {
    protected Bitmap bgImage;
    private Paint paint;
    private SurfaceHolder holder = null;

    // 线程运行标志
    private volatile boolean isRunning = true;

    private volatile Thread screenThread = null;

    // 动画刷新间隔
    protected int iFrameDelay = 1000;

    // 是否动画
    protected boolean isAnimateRun = false;

    // 待显示的组件列表
    protected ArrayList<Component> toShowCompentList = new ArrayList<Component>();

    // 渐变背景色的开始颜色
    protected int backGroundColor;

    // 渐变背景的结束颜色
    protected int gradientBGColor = -1;

    protected boolean isHorizontal = false;

    public Screen(int iFrameDelay, Context context) {
        super(context);
        bgImage = null;
        // 0x000000 has zero alpha, so the default flat fill is fully transparent.
        backGroundColor = 0x000000;
        paint = new Paint();
        this.iFrameDelay = iFrameDelay;
        holder = getHolder();
        holder.addCallback(this);
        setOnTouchListener(this);
    }

    public Screen(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgImage = null;
        backGroundColor = 0x000000;
        paint = new Paint();
        iFrameDelay = 50;
        holder = getHolder();
        holder.addCallback(this);
        setOnTouchListener(this);
    }

    protected void paint(Canvas g) {
        // A background image takes precedence over any color. The gradient is rebuilt on each
        // paint from the view's current size.
        if (bgImage != null) {
            g.drawBitmap(bgImage, 0, 0, paint);
        } else {
            if (gradientBGColor == -1) {
                paint.setColor(backGroundColor);
            } else {
                LinearGradient linGrad = null;
                if (isHorizontal) {
                    linGrad = new LinearGradient(0, 0, getWidth(), 0,
                            backGroundColor, gradientBGColor,
                            Shader.TileMode.CLAMP);
                } else {
                    linGrad = new LinearGradient(0, 0, 0, getHeight(),
                            backGroundColor, gradientBGColor,
                            Shader.TileMode.CLAMP);
                }
                paint.setShader(linGrad);
            }
            g.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        for (int i = 0; i < toShowCompentList.size(); i++) {
            Component ucomponent = toShowCompentList.get(i);
            ucomponent.paintCurrentFrame(g, ucomponent.iX, ucomponent.iY);
        }
    }

    /**
     * 在画面上添加一个组件
     * 
     * @param component
     */
    public void addComponent(Component component) {
        if (component != null) {
            // Re-adding an existing component moves it to the end of the list, which draws it on
            // top and gives it first touch.
            if (toShowCompentList.indexOf(component) != -1) {
                toShowCompentList.remove(component);
            }
            component.screen = this;
            toShowCompentList.add(component);
            this.updateScreen();
        }
    }

    public void insertBefore(Component com_1, Component com_2) {
        int index = toShowCompentList.indexOf(com_1);
        // An unknown reference component puts the new one at the front. Unlike addComponent,
        // neither insert sets the component's screen or requests a redraw.
        if (index == -1) {
            toShowCompentList.add(0, com_2);
        } else {
            toShowCompentList.add(index, com_2);
        }
    }

    public void insertAfter(Component com_1, Component com_2) {
        int index = toShowCompentList.indexOf(com_1);
        if (index == -1) {
            toShowCompentList.add(com_2);
        } else {
            toShowCompentList.add(index + 1, com_2);
        }
    }

    public void removeAllComponents() {
        toShowCompentList.clear();
    }

    public int indexOfComponent(Component upanl) {
        return toShowCompentList.indexOf(upanl);
    }

    public void removeComponent(Component component) {
        if (component != null) {
            toShowCompentList.remove(component);
            this.updateScreen();
        }
    }

    @Override
    public void run() {
        long t;
        // Ends when the flag is cleared or when surfaceCreated has started a newer thread.
        while (isRunning && screenThread == Thread.currentThread()) {
            t = System.currentTimeMillis();
            for (int i = 0; i < toShowCompentList.size(); i++) {
                Component ucomponent = toShowCompentList.get(i);
                ucomponent.animateAllChildren();
            }

            /*
             * surfaceview刷新
             */
            if (isAnimateRun) {
                // Cleared before painting, so a request made while this frame draws is kept for
                // the next pass.
                isAnimateRun = false;
                Canvas g = holder.lockCanvas();
                // lockCanvas can return null when the surface is not available, and the frame is
                // then skipped.
                if (g != null) {
                    paint(g);
                    holder.unlockCanvasAndPost(g);
                }
            }

            // 画面刷新间隔
            t = System.currentTimeMillis() - t;
            // Example: with a 50 ms delay and 12 ms of work, it sleeps 38 ms. Work longer than the
            // delay starts the next pass at once.
            if (t < iFrameDelay) {
                try {
                    Thread.sleep(iFrameDelay - t);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知画面有动画元素需要刷新
     * 
     * @param isAnimateRun
     */
    public final void setAnimateRun(boolean isAnimateRun) {
        // Only raises the flag; just the run loop clears it.
        this.isAnimateRun |= isAnimateRun;
    }

    public void updateScreen() {
        isAnimateRun = true;
    }

    public void setBgColor(int color) {
        this.backGroundColor = color;
    }

    public void setBgImage(Bitmap bg) {
        this.bgImage = bg;
    }

    public void setGradientBg(int iStartColor, int iEndColor,
            boolean bHorizontal) {
        this.backGroundColor = iStartColor;
        this.gradientBGColor = iEndColor;
        this.isHorizontal = bHorizontal;
    }

    /**
     * 返回帧间隔
     * 
     * @return
     */
    public int getFrameDelay() {
        return iFrameDelay;
    }

    /**
     * 设帧间隔
     * 
     * @param iFrameDelay
     */
    public void setFrameDelay(int iFrameDelay) {
        this.iFrameDelay = iFrameDelay;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every surface creation starts a new thread; a loop it replaces ends at its next check.
        // surfaceDestroyed only clears the flag and does not wait for the loop to exit.
        isRunning = true;
        screenThread = new Thread(this);
        screenThread.start();
        this.setOnTouchListener(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isRunning = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Offered from the last-added, top-most component down. The first one that handles the
        // event stops the search and triggers a redraw; the view consumes every event regardless.
        for (int i = toShowCompentList.size() - 1; i >= 0; i--) {
            if (toShowCompentList.get(i).onTouch(event)) {
                updateScreen();
                break;
            }
        }
        return true;
    }

}
