/*
 * Wraps one drawable as a single-layer LayerDrawable that restyles itself on state changes. When
 * enabled and pressed, it applies the owning button's colorFilter at full opacity. When disabled,
 * it drops the filter and uses the alpha field. Otherwise it shows the drawable plain and opaque.
 * isStateful returns true so the view forwards state changes here.
 */
package com.valtavik.sketch;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class ButtonStateDrawable extends LayerDrawable {

    final AutoBgImageButton button;
    /**
     * Out of 255, and used only in the disabled state.
     */
    protected int alpha = 100;

    public ButtonStateDrawable(AutoBgImageButton parent, Drawable drawable) {
        super(new Drawable[]{drawable});

        button = parent;
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        final boolean enabled = enabled(stateSet);
        final boolean pressed = pressed(stateSet);

        // mutate keeps these filter and alpha changes from reaching other drawables that share
        // this one's constant state.
        mutate();

        if (enabled & pressed){
            setColorFilter(button.colorFilter);
            setAlpha(255);
        }else if (!enabled){
            setColorFilter(null);
            setAlpha(alpha);
        }else{
            setColorFilter(null);
            setAlpha(255);
        }

        invalidateSelf();

        return super.onStateChange(stateSet);
    }

    private boolean enabled(int[] stateSet) {
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled)
                return true;
        }
        return false;
    }

    private boolean pressed(int[] stateSet) {
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed)
                return true;
        }
        return false;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }
}
