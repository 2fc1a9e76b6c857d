/*
 * Stand-in for ResideMenu's menu item (not served by a registry here): an icon beside a title,
 * clickable like any view.
 */
package com.soldalix.smartbuspro;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(24, 24, 24, 24);
        setClickable(true);
        ImageView iv = new ImageView(context);
        iv.setImageResource(icon);
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(0xFFFFFFFF);
        tv.setPadding(24, 0, 0, 0);
        addView(iv);
        addView(tv);
    }
}
