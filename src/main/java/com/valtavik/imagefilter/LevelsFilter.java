/*
 * Applies a levels adjustment in which each red, green and blue byte is remapped through a
 * 256-entry table built from the input and output ranges, while alpha is kept. The table is
 * rebuilt on each filter call and cleared afterwards, so the setters take effect on the next call.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.util.Log;

public final class LevelsFilter extends FilterBase {
	
	private float inputLow = 0.0f;
	private float inputHigh = 1.0f;
	private float outputLow = 0.0f;
	private float outputHigh = 1.0f;
	
	/**
	 * All three rows hold the same remap, and the field is null outside filter.
	 */
	private int[][] lookupTable;

	@Override
	public final Bitmap filter(Bitmap srcImage) {
		
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int[] pixels = new int[width * height];

		srcImage.getPixels(pixels, 0, width, 0, 0, width, height);

		final long startTime = System.currentTimeMillis();
		
		Histogram histogram = new Histogram(pixels, width, height, width);
		// The table is built only when the Histogram reports pixels; otherwise every pixel passes
		// through unchanged.
		if (histogram.getPixelCount() > 0) {	// initialize lookup table
			lookupTable = new int[3][256];
			
			float i0 = inputLow * 255f;
			float i1 = inputHigh * 255f;
			
			// Equal input bounds would divide by zero in the mapping below, so the upper bound is
			// nudged up by one.
			if (i0 == i1) {
				++i1;
			}
			
			for (int c = 0; c < 3; ++c) {
				for (int i = 0; i < 256; ++i) {
					// This stretches [i0,i1] linearly onto the output range and then clamps it;
					// for example, inputs 0.2..0.8 give i0=51 and i1=204, so i=100 maps to
					// 255*49/153 ≈ 81.
					int val = (int) (255f * (outputLow + (outputHigh - outputLow) * (i - i0) / (i1 - i0)));
					lookupTable[c][i] = ColorClamp.clamp(val);
				}
			}
		}
		else {
			lookupTable = null;
		}
		
		int index = 0;
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				int color = pixels[index];
				if (lookupTable != null) {
					int newColor = (color & 0xff000000)
							| (lookupTable[0][(color >> 16) & 0xff] << 16)
							| (lookupTable[1][(color >> 8) & 0xff] << 8)
							| lookupTable[2][color & 0xff];
					color = newColor;
				}
				pixels[index] = color;
				++index;
			}
		}
		
		lookupTable = null;

		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter",
				"LevelsFilter time=" + (endTime - startTime));
		
		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		dstImage.setPixels(pixels, 0, width, 0, 0, width, height);
		return dstImage;
	}

	public final void setInputLow(float il) {
		inputLow = il;
	}

	public final void setInputHigh(float ih) {
		inputHigh = ih;
	}

	@Override
	public final String toString() {
		return "Colors/Levels...";
	}

}
