/*
 * Base for blur filters: three mode constants and a menu label.
 */
package com.valtavik.imagefilter;

public class BlurFilter extends FilterBase {
    public static int MODE_FIRST = 0;

    public static int MODE_SECOND = 1;

    public static int MODE_THIRD = 2;

    @Override
    public String toString() {
        return "Blur/Convolve...";
    }

}
