/*
 * Base for items drawn on a Screen. It holds position, size, an optional motion and a tick
 * counter. Screen's loop calls animateAllChildren on every pass: the motion advances each time,
 * and every iTicker passes animate() runs and its redraw request goes to the containing Screen.
 * paintCurrentFrame shifts the canvas to (iX, iY), so subclasses draw in local coordinates. The
 * Screen reference is set by Screen.addComponent or found through the parent Panel and cached.
 */
package com.vallaria.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.vallaria.android.motion.CFMotion;

public abstract class Component {
    public float iX;
    public float iY;
    protected int iWidth;
    protected int iHeight;
    /**
     * Passes of the Screen loop between animate() calls; iTickerCount counts down to the next
     * call.
     */
    protected int iTicker = 0;
    protected int iTickerCount = 0;
    protected boolean isVisible = false;
    public CFMotion motion = null; // 组件的动画
    protected Panel parent = null; // 所属的Panel
    protected Context context;
    protected Screen screen; // 用于避免每次取所属Screen时多次递归

    public Component(Context context, int iTicker, int iX, int iY, int iWidth,
            int iHeight) {
        this.context = context;
        this.iTicker = iTicker;
        this.iX = iX;
        this.iY = iY;
        this.iWidth = iWidth;
        this.iHeight = iHeight;
        iTickerCount = this.iTicker;
    }

    protected abstract void drawCurrentFrame(Canvas g);

    public abstract boolean onTouch(MotionEvent e);

    // 返回是否需要重绘画面
    protected boolean animate() {
        return false;
    }

    public void setSize(int w, int h) {
        this.iWidth = w;
        this.iHeight = h;
    }

    /**
     * Translating back afterwards leaves the canvas at the origin for the next component.
     */
    public void paintCurrentFrame(Canvas g, float curX, float curY) {
        g.translate(curX, curY);
        drawCurrentFrame(g);
        g.translate(-curX, -curY);
    }

    // 返回元素的x坐标
    public float getAbsoluteX() {
        return iX;
    }

    // 返回元素的y坐标
    public float getAbsoluteY() {
        return iY;
    }

    // 判断是否点在元素的区域内
    protected boolean isTouchedIn(float lx, float ly) {
        boolean isTouchin = false;

        // Strict comparisons, so a point exactly on an edge counts as outside.
        if ((lx > getAbsoluteX()) && (lx < getAbsoluteX() + getWidth())
                && (ly > getAbsoluteY())
                && (ly < getAbsoluteY() + getHeight())) {
            isTouchin = true;
        }

        return isTouchin;
    }

    // 动画的添加和释放
    public void attachAnimator(CFMotion animator) {
        // Replaces any motion already attached.
        this.motion = animator;
    }

    /**
     * Clears only when the given motion is the current one, so a detach of a motion that was
     * already replaced keeps the new one.
     */
    public void detachAnimator(CFMotion animator) {
        if (this.motion != null) {
            if (this.motion == animator) {
                this.motion = null;
            }
        }
    }

    // 返回包含该组件的Panel
    public Panel getContainingPanel() {
        return parent;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public int getWidth() {
        return iWidth;
    }

    public int getHeight() {
        return iHeight;
    }

    // 设置坐标
    public void setX(int iX) {
        this.iX = iX;
    }

    public void setY(int iY) {
        this.iY = iY;
    }

    public Screen getContainingScreen() {
        Screen retValue = null;
        // After the first successful lookup through the parent, later calls skip the walk up the
        // Panel chain.
        if (screen != null) {
            retValue = screen;
        } else if (parent != null) {
            retValue = parent.getContainingScreen();
            screen = retValue;
        }
        return retValue;
    }

    // 动画管理引擎中的计时器+通知
    public void animateAllChildren() {
        if (motion != null) {
            motion.move();
        }
        // With iTicker 3, animate runs on every third pass. A value of zero or below starts the
        // count at or under zero, so it only returns to zero after wrapping through the int range.
        iTickerCount--;
        if (iTickerCount == 0) {
            boolean isAnimate = animate();
            if (getContainingScreen() != null) {
                // setAnimateRun only ORs the flag in, so a false from this component never cancels
                // another's redraw request.
                getContainingScreen().setAnimateRun(isAnimate); // 向所属画面通知
            }
            iTickerCount = iTicker;
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void reSetComp() {

    }

}
