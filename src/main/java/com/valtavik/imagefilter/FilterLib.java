/*
 * Java entry points to the native filterlib library, which is loaded once when the class
 * initialises. Pixel arrays are passed with their width and height. callbackSmartBlurProgress
 * relays a percentage to the single static listener.
 */
package com.valtavik.imagefilter;

public class FilterLib
{
    /**
     * One listener shared by all callers, replaceable by any code; null turns progress reporting
     * off.
     */
    public static ProgressListener listener;

    public static native void invertImage(int[] bitmapArray,
            int width, int height);
    
    public static native void colorDodge(int[] bitmapArray1, int[] bitmapArray2,
            int width, int height);

    public static native void smartblur(int[] bitmapSourceArray,
            int[] bitmapDestArray, int width, int height, boolean restrictY, int radiusY, float[] entropy,

            int vmin); 

    public static native void halftone(int[] originalPixels, int[] dest,
            int width, int height, float[] RgbY, float angle);

    public static native void fastblur(int[] pix, int w, int h, int radius);
    
    public static void callbackSmartBlurProgress(int percent)
    {
        if(listener != null)
            listener.onProgress(percent);
    }

    public static native void minimumblur(int[] bitmapArray, int[] bitmapArrayDest,
            int width, int height, int radius);

    public static native int[] pencilSketchImage(int[] bitmapArray, int width,
            int height, int factorPercentage);

    public static native int[] crayonSketchImage(int[] bitmapArray, int width,
            int height, int factorPercentage);

    public static native void grayImage(int[] bitmapArray, int width, int height);

    public static native void thresholdImage(int[] bitmapArray, int width, int height, int value);

    public static native void grayInvertImage(int[] bitmapArray, int[] dest1, 
            int width, int height);

    

    static
    {
        // If the library cannot be loaded, class initialisation throws UnsatisfiedLinkError and
        // none of these methods can be used.
        System.loadLibrary("filterlib");
    }
}
