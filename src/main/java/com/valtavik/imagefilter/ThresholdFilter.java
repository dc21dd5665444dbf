/*
 * Copies the source pixels, rewrites them in place with FilterLib.thresholdImage using the current
 * threshold, and returns them in a new ARGB_8888 bitmap.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class ThresholdFilter extends FilterBase {
	
	/**
	 * This default cutoff is used until setThreshold is called, and setThreshold does not
	 * range-check the value.
	 */
	private int threshold = 102;
	
	public final void setThreshold(int threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public final Bitmap filter(Bitmap srcImage) {
		
		final long startTime = System.currentTimeMillis();
		
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int[] pixels = new int[width * height];

		srcImage.getPixels(pixels, 0, width, 0, 0, width, height);
		FilterLib.thresholdImage(pixels, width, height, threshold);
		
		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		dstImage.setPixels(pixels, 0, width, 0, 0, width, height);
		System.gc(); // called Garbage Collector
		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter", "ThresholdFilter used time="
				+ (endTime - startTime));
		return dstImage;
	}

}
