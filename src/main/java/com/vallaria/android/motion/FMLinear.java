package com.vallaria.android.motion;

/**
 * Straight-line motion from (startX, startY) to (endX, endY), iSpeed pixels a step. iAcceleration
 * is added to the speed after every step, up to iMaxSpeed when that is above 0. The step that
 * reaches the end point leaves the motion there; the next one finishes it, so the holder reads
 * the end point before isFinished() turns true.
 */
public class FMLinear extends CFMotion {
    private float endX;
    private float endY;
    private float speed;
    private int iAcceleration;
    private int iMaxSpeed;

    public FMLinear(int iTicker, int iDelay, float startX, float startY,
            float endX, float endY, int iSpeed, int iAcceleration, int iMaxSpeed) {
        super(iTicker, iDelay, startX, startY);
        this.endX = endX;
        this.endY = endY;
        this.speed = iSpeed;
        this.iAcceleration = iAcceleration;
        this.iMaxSpeed = iMaxSpeed;
    }

    @Override
    protected void step() {
        float dx = endX - curX;
        float dy = endY - curY;
        float left = (float) Math.sqrt(dx * dx + dy * dy);
        if (left == 0) {
            isFinished = true;
        } else if (left <= speed) {
            curX = endX;
            curY = endY;
        } else {
            curX += dx * speed / left;
            curY += dy * speed / left;
        }
        speed += iAcceleration;
        if (iMaxSpeed > 0 && speed > iMaxSpeed) {
            speed = iMaxSpeed;
        }
    }
}
