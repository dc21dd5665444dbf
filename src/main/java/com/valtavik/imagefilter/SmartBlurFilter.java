/*
 * Runs FilterLib.smartblur over the source pixels, using a Gaussian kernel sized by radius
 * together with a threshold. maximizeRadius and maximizeThreshold raise those fields to fixed
 * larger values, which apply from the next filter call.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class SmartBlurFilter extends FilterBase {

	private int radius = 5;
	private int colorRadius = 5;
	/**
	 * Passed unchanged to smartblur as its threshold argument.
	 */
	private int threshold = 10;

	public final void maximizeRadius() {
		radius = 40;
	}

	public final void maximizeColorRadius() {
		colorRadius = 40;
	}

	public final void maximizeThreshold() {
		threshold = 30;
	}

	@Override
	public final Bitmap filter(Bitmap srcImage) {
		final long startTime = System.currentTimeMillis();

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int[] srcData = new int[width * height];
		int[] dstData = new int[width * height];

		srcImage.getPixels(srcData, 0, width, 0, 0, width, height);

		// The kernel is rebuilt on every call from the current radius, and its flattened data and
		// size are passed to smartblur together.
		final Kernel kernel = GaussianBlurFilter.createGaussianKernel(radius);
		final float[] flat_kernel = kernel.getData();

		FilterLib.smartblur(srcData, dstData, width, height,
				true, threshold, flat_kernel, kernel.getSize());

		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		dstImage.setPixels(srcData, 0, width, 0, 0, width, height);
		System.gc(); // called Garbage Collector

		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter",
				"SmartBlurFilter time=" + (endTime - startTime));
		return dstImage;
	}

	@Override
	public final String toString() {
		return "Blur/Smart Blur...";
	}

}
