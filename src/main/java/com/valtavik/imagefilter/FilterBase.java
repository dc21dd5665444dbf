package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Common base; every filter gets the log tag "ImageFilter".
 */
public abstract class FilterBase {
    public final String tag = "ImageFilter";

    /**
     * The base filter changes nothing and returns its input; subclasses return a new bitmap.
     */
    public Bitmap filter(Bitmap srcImage) {
        return srcImage;
    }
}
