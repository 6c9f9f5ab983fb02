/*
 * Hosts the screen for creating an unlock pattern: a NineGride component covering the whole
 * display inside a Screen view, with two buttons below it. The labels and enabled state of the
 * buttons follow gride.status, which the click handlers read and change. Status 0 is the start,
 * SET_ONE and SET_TWO are steps of the first entry, and 3, 4 and 5 are steps of the confirming
 * entry. After SET_TWO, the right button saves the entry with setTempLockStep and moves to status
 * 3; at status 5, it stores the pattern with storeStepSet and closes the activity.
 */
package com.evrotia.screenguru.finger.unlock9grid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.evrotia.screenguru.finger.Global;
import com.evrotia.screenguru.finger.R;
import com.vallaria.android.Screen;

public class CreatePatternActivity extends Activity {
    private Screen screen = null;
    NineGride gride = null;

    private Button button_left = null;
    private Button button_right = null;

    private Handler myHander = new Handler();

    private myOnclickLis clickLis = new myOnclickLis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display size is stored in Global before NineGride is built, because the grid's
        // bounds are taken from these values.
        Global.ScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        Global.ScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        this.setContentView(R.layout.ninegride);
        this.screen = this.findViewById(R.id.screen);
        this.screen.setBgColor(Color.BLACK);
        this.gride = new NineGride(this, 1, 0, 0, Global.ScreenWidth, Global.ScreenHeight);
        this.screen.addComponent(gride);
        button_left = this.findViewById(R.id.button_left);
        button_right = this.findViewById(R.id.button_right);
        // This gives the same button state as status 0 in setButtons.
        initialButton();
    }

    public void initialButton() {
        setButton_left("取消", true);
        setButton_right("继续", false);
    }

    public void setButton_left(String s, boolean enabled) {
        button_left.setText(s);
        button_left.setEnabled(enabled);
        if (enabled) {
            // The shared listener is attached only when a button is enabled and is never removed,
            // but a disabled button receives no clicks.
            button_left.setOnClickListener(clickLis);
        }
    }

    public void setButton_right(String s, boolean enabled) {
        button_right.setText(s);
        button_right.setEnabled(enabled);
        if (enabled) {
            button_right.setOnClickListener(clickLis);
        }
    }

    /**
     * The update is posted to myHander, which was created with the activity, so it runs on that
     * thread's looper. An unmatched status leaves both buttons as they were; for example SET_TWO
     * gives Retry and Continue, both enabled.
     */
    public void setButtons(final int status) {
        System.out.println("status---> " + status);
        myHander.post(new Runnable() {
            public void run() {
                if (status == 0) {
                    setButton_left("取消", true);
                    setButton_right("继续", false);
                } else if (status == NineGride.SET_ONE) {
                    setButton_left("重试", true);
                    setButton_right("继续", false);
                } else if (status == NineGride.SET_TWO) {
                    setButton_left("重试", true);
                    setButton_right("继续", true);
                } else if (status == 3) {
                    setButton_left("取消", false);
                    setButton_right("确认", false);
                } else if (status == 4) {
                    setButton_left("取消", true);
                    setButton_right("确认", false);
                } else if (status == 5) {
                    setButton_left("取消", true);
                    setButton_right("确认", true);
                } else if (status == 10) {
                    setButton_left("取消", false);
                    setButton_right("继续", false);
                }
            }
        });
    }

    public void onButton_leftClick() {
        System.out.println("gride.statu= " + gride.status);
        // Statuses 0, 3, 4 and 5 close the activity without storing anything.
        if (gride.status == 0 || gride.status == 3 || gride.status == 4 || gride.status == 5) {
            this.finish();
        } else if (gride.status == NineGride.SET_ONE) {
            // Clears the grid and returns to status 0, the start of the first entry.
            gride.reSet();
            gride.status = 0;
            screen.updateScreen();
        } else if (gride.status == NineGride.SET_TWO) {
            gride.reSet();
            screen.updateScreen();
            gride.status = 0;
        }
        // The buttons are refreshed from the resulting status; for example SET_ONE becomes 0,
        // which gives an enabled Cancel and a disabled Continue.
        setButtons(gride.status);
    }

    public void onButton_rightClick() {
        if (gride.status == NineGride.SET_TWO) {
            // The first entry is saved before reSet clears the grid. Status 3 then disables both
            // buttons, and these handlers have no path out of status 3.
            gride.setTempLockStep();
            gride.reSet();
            gride.status = 3;
            screen.updateScreen();
        } else if (gride.status == 3) {

        } else if (gride.status == 4) {
            finish();
        } else if (gride.status == 5) {
            System.out.println("store data-----");
            // The pattern is stored before finish, so it is saved even though the activity closes
            // at once.
            gride.storeStepSet();
            finish();
        }
        setButtons(gride.status);
    }

    class myOnclickLis implements View.OnClickListener {
        public void onClick(View view) {
            // Dispatch is by object identity against the two button fields.
            if (view == button_left) {
                onButton_leftClick();
            } else if (view == button_right) {
                onButton_rightClick();
            }
        }
    }
}
