/*
 * Inverts an image: FilterLib.invertImage edits a copy of the pixels in place, and a new ARGB_8888
 * bitmap is built from that copy; the input is not recycled.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

public final class InvertFilter extends FilterBase
{
    
    public static Bitmap invert(Bitmap image)
    {
        int dstWidth = image.getWidth();
        int dstHeight = image.getHeight();
        
        int[] arrOut = new int[dstWidth * dstHeight];
        image.getPixels(arrOut, 0, dstWidth, 0, 0, dstWidth, dstHeight);
        
        FilterLib.invertImage(arrOut, dstWidth, dstHeight);

        Bitmap bmOut = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        bmOut.setPixels(arrOut, 0, dstWidth, 0, 0, dstWidth, dstHeight);

        return bmOut;
    }
}
