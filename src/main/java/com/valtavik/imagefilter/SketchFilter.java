/*
 * Produces a sketch effect: an inverted grayscale copy of the source is written to sketchData,
 * blurred with fastblur and then color-dodged with the source pixels. Afterwards sketchData
 * becomes the output bitmap.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class SketchFilter extends FilterBase {

	/**
	 * Blur radius handed to FilterLib.fastblur on each call.
	 */
	int radius = 6;

	@Override
	public final Bitmap filter(Bitmap srcImage) {

		final long startTime = System.currentTimeMillis();

		final int width = srcImage.getWidth();
		final int height = srcImage.getHeight();
		final int[] srcData = new int[width * height];
		final int[] sketchData = new int[width * height];

		srcImage.getPixels(srcData, 0, width, 0, 0, width, height);
		
		FilterLib.grayInvertImage(srcData, sketchData, width, height);
		
		FilterLib.fastblur(sketchData, width, height, radius);
		FilterLib.colorDodge(srcData, sketchData, width, height);

		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The dodge result is taken from sketchData, not srcData.
		dstImage.setPixels(sketchData, 0, width, 0, 0, width, height);
		System.gc(); // called Garbage Collector

		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter", "SketchFilter time=" + (endTime - startTime));
		return dstImage;
	}

}
