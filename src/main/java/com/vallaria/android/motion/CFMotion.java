package com.vallaria.android.motion;

/**
 * Base of the motions a Component carries. Component.animateAllChildren calls move() once every
 * tick; the motion steps once every iTicker ticks, after iDelay ticks have passed.
 */
public abstract class CFMotion {
    protected float curX;
    protected float curY;
    protected boolean isFinished = false;
    protected int iTicker;
    protected int iTickerCount;
    protected int iDelay;

    public CFMotion(int iTicker, int iDelay, float startX, float startY) {
        this.iTicker = iTicker;
        this.iTickerCount = iTicker;
        this.iDelay = iDelay;
        this.curX = startX;
        this.curY = startY;
    }

    // 走一步,由子类决定轨迹
    protected abstract void step();

    public void move() {
        if (isFinished) {
            return;
        }
        if (iDelay > 0) {
            iDelay--;
            return;
        }
        iTickerCount--;
        if (iTickerCount <= 0) {
            step();
            iTickerCount = iTicker;
        }
    }

    public boolean isFinished() {
        return isFinished;
    }

    public float getCurX() {
        return curX;
    }
}
