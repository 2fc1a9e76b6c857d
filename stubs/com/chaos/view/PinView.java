/*
 * Stand-in for PinView (not served by a registry here): a text field for the 4-digit PIN. The
 * layout gives it its input type and length.
 */
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinView extends EditText {
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
