package com.valtavik.imagefilter;

/**
 * Common base; every filter gets the log tag "ImageFilter".
 */
public abstract class FilterBase {
    public final String tag = "ImageFilter";
}
