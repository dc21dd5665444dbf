/*
 * Registered as a pre-draw listener, it checks before each frame whether the title's text is wider
 * than the space inside its padding and, if so, finds the largest size that fits and cancels that
 * frame.
 */
package com.valtavik.sketch;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Shrinks the effect title's text size until the text fits the view's width. selectType sets the
 * base size back whenever the title changes.
 */
final class TitleLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final SketchEdit activity;
    TitleLayoutListener(SketchEdit parent) { activity = parent; }

    @Override
    public final boolean onPreDraw(){
        TextView title = activity.sketchTitle;
        // Width is measured inside the padding, since text is only drawn there.
        int width = title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
        String text = title.getText().toString();
        // Runs before every frame, so the common case, a title that fits, allocates nothing.
        if (width <= 0 || title.getPaint().measureText(text) <= width){
            return true;
        }
        // A copy is measured so that the view's own paint changes only once, at the final size.
        Paint paint = new Paint(title.getPaint());
        float size = paint.getTextSize();
        // Shrinks one pixel per step and stops at 1; for example, text that fits first at 33 px
        // ends at 33.
        while (size > 1 && paint.measureText(text) > width){
            size--;
            paint.setTextSize(size);
        }
        // Pixels are given so that density scaling is not applied to a size already measured in
        // pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // This frame is skipped and drawn again with the new size.
        return false;
    }
}
