/*
 * Static helpers shared by the filters: picking a small or large drawable by image size, holding
 * one process-wide quality setting, and choosing a JPEG quality from width and height.
 */
package com.valtavik.filters;

import android.graphics.Bitmap;

public final class FilterHelper {
	public static int[] sizes = {640, 480, 320};
	
	public static int pickResourceBySize(Bitmap bitmap, int ldpi, int hdpi) {
		// A 640x480 image has shorter side 480, so ldpi is returned, while 800x600 gives 600 and
		// returns hdpi.
		if (Math.min(bitmap.getWidth(), bitmap.getHeight()) <= 480) {
			return ldpi;
		} else {
			return hdpi;
		}
	}

	private static int quality = 0;
	
	public static void setQuality(int qualitySetting) {
		quality = qualitySetting; 
	}
	
	public static int getQuality() {
		return quality;
	}
	
	public static int jpegQuality (int width, int height) {
		int jpegquality = 50;
	
		if (width <= 240) {
			jpegquality = 37;
		} else if (width <= 240 || width <= 320) {
			jpegquality = 50;
		} else if (width <= 320 || height <= 855) {
			jpegquality = 75;
		} else if (width > 320) {
			jpegquality = 100;
		}
		
		return jpegquality;
	}
}
