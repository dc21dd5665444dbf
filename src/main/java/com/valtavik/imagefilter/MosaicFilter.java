/*
 * Pixelates an image into square tiles of blockSize pixels, and fills each tile with the opaque
 * RGB of its top-left pixel.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public final class MosaicFilter extends FilterBase {

	protected int blockSize = 4;

	public final void coarsen() {
		blockSize = 6;
	}

	@Override
	public final Bitmap filter(Bitmap srcImage) {

		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int[] pixels = new int[width * height];

		srcImage.getPixels(pixels, 0, width, 0, 0, width, height);

		final long startTime = System.currentTimeMillis();

		int r = 0, g = 0, b = 0;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Sample rows take the color at each block-start column and carry it right, while
				// other rows copy the already rewritten row above; with blockSize 4, pixel x=5,y=6
				// copies y=5, which copies y=4, which took x=4.
				if (y % blockSize == 0) {
					if (x % blockSize == 0) {
						final int color = pixels[width * y + x];
						r = Color.red(color);
						g = Color.green(color);
						b = Color.blue(color);
					}
					// Color.rgb sets alpha to 255, so any source transparency is dropped.
					pixels[width * y + x] = Color.rgb(r, g, b);
				} else {
					pixels[width * y + x] = pixels[width * (y - 1) + x];
				}
			}
		}

		final long endTime = System.currentTimeMillis();
		Log.d("ImageFilter", "MosaicFilter time=" + (endTime - startTime));

		Bitmap dstImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		dstImage.setPixels(pixels, 0, width, 0, 0, width, height);
		System.gc();
		return dstImage;
	}

}
