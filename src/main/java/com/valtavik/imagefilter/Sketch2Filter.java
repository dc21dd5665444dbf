/*
 * Builds a pencil-sketch image in which an inverted grayscale copy is minimum-blurred into
 * sketchData and then color-dodged against the grayscale original. The steps must run in this
 * order because srcData is reused for both inputs.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class Sketch2Filter extends FilterBase {

	int radius = 2;

	@Override
	public final Bitmap filter(Bitmap srcImage) {

		final long startTime = System.currentTimeMillis();

		final int width = srcImage.getWidth();
		final int height = srcImage.getHeight();
		final int[] sketchData = new int[width * height];
		final int[] srcData = new int[width * height];

		srcImage.getPixels(srcData, 0, width, 0, 0, width, height);

		FilterLib.grayImage(srcData, width, height);
		FilterLib.invertImage(srcData, width, height);

		FilterLib.minimumblur(srcData, sketchData, width, height, radius);
		// Reloads the untouched source, because the gray and invert calls above changed srcData in
		// place.
		srcImage.getPixels(srcData, 0, width, 0, 0, width, height);

		FilterLib.grayImage(srcData, width, height);	
		FilterLib.colorDodge(srcData, sketchData, width, height);

		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The dodge result is read from sketchData.
		dstImage.setPixels(sketchData, 0, width, 0, 0, width, height);
		System.gc(); // called Garbage Collector

		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter", "Sketch2Filter time=" + (endTime - startTime));
		return dstImage;
	}

}
