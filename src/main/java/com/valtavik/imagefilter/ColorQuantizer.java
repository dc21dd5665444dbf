/*
 * Quantizer contract: cap the colors, build a palette from ARGB pixels, then look up palette
 * indices.
 */
package com.valtavik.imagefilter;

public interface ColorQuantizer {

	void setMaxColors(int maxColors);

	void buildPalette(int[] argbData, int pixelCount);

	int[] getPalette();

	int indexOf(int rgb);

}
