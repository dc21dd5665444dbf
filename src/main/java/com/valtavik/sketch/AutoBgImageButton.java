/*
 * An ImageButton whose background setter wraps every new background in a ButtonStateDrawable bound
 * to this button. Before doing so it recycles any bitmap-backed foreground image and clears it, so
 * the background is the only picture the button shows.
 */
package com.valtavik.sketch;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AutoBgImageButton extends ImageButton {

	private int backgroundColor;
	protected ColorFilter colorFilter;
	public AutoBgImageButton(Context context) {
		super(context);
		this.backgroundColor = 0xFF858585;
	}

	public AutoBgImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.backgroundColor = 0xFF858585;
		// Only this two-argument constructor builds colorFilter; with the other constructors the
		// field stays null.
		colorFilter = new LightingColorFilter(backgroundColor, 0x00000001);
	}

	public AutoBgImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.backgroundColor = 0xFF858585;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d) {
		Drawable currD = this.getDrawable();
		if (currD != null) {
			if (currD instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) currD;
				// The foreground image is cleared right after recycling, so the view never keeps a
				// recycled bitmap.
				bd.getBitmap().recycle();
			}
			this.setImageDrawable(null);
		}
		super.setBackgroundDrawable(new ButtonStateDrawable(this, d));
	}
}
