/*
 * Stand-in for FancyButton (not served by a registry here): a plain clickable button with the
 * text that the layout gives it.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
