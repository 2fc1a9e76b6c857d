/*
 * Stand-in for the ResideMenu side menu (not served by a registry here), under the name the app
 * uses: the members that Home calls. Attached to an activity, it lies over the screen with the
 * background drawable and shows the items of the side that openMenu names, until closeMenu.
 */
package com.soldalix.smartbuspro;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout[] sides = new LinearLayout[2];
    private final boolean[] swipeDisabled = new boolean[2];
    private boolean opened;

    public ResideMenu(Activity activity) {
        super(activity);
        for (int d = DIRECTION_LEFT; d <= DIRECTION_RIGHT; d++) {
            sides[d] = new LinearLayout(activity);
            sides[d].setOrientation(LinearLayout.VERTICAL);
            sides[d].setGravity(Gravity.CENTER_VERTICAL);
            addView(sides[d], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    d == DIRECTION_LEFT ? Gravity.START : Gravity.END));
        }
        setVisibility(View.GONE);
        setClickable(true);
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void attachToActivity(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        sides[direction].addView(item);
    }

    public void openMenu(int direction) {
        sides[direction].setVisibility(View.VISIBLE);
        sides[1 - direction].setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
        bringToFront();
        opened = true;
    }

    public void closeMenu() {
        setVisibility(View.GONE);
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }
}
