/*
 * Wraps one drawable in a state-list entry that matches every state, and darkens it with a color
 * filter while a pressed state is present.
 */
package app.platform;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class PressedTintDrawable extends StateListDrawable {
    private int pressedTint = 0xffcccccc;
    private boolean useTint = false;

    public PressedTintDrawable(Drawable drawable) {
        addState(StateSet.WILD_CARD, drawable);
    }

        @Override
        protected boolean onStateChange(int[] states) {
            boolean pressed = false;
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }
            if (pressed) {
                // useTint starts false and nothing here sets it, so the multiply filter applies:
                // each channel scales by 0xcc/0xff, so 255 becomes 204.
                if (useTint)
                    setColorFilter(new LightingColorFilter(0, pressedTint));
                else
                    setColorFilter(new LightingColorFilter(0xffcccccc, 0));
            } else {
                clearColorFilter();
            }
            return super.onStateChange(states);
        }

}
