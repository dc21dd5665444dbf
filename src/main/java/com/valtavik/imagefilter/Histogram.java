/*
 * Counts the red, green and blue values of a pixel rectangle into 256-bin histograms and derives
 * per-channel statistics, all computed once in the constructor. The no-argument constructor leaves
 * every array null and the pixel count 0.
 */
package com.valtavik.imagefilter;

public final class Histogram
{
    protected int channelHistograms[][] = null;
    
    protected int pixelCount = 0;
    protected boolean isGray = true;
    protected int[] lows = null;
    protected int[] highs = null;
    protected int minCounts[] = null;
    protected int maxCounts[] = null;
    protected float means[] = null;

    public Histogram(int[] pixels, int width, int height, int scansize)
    {
        channelHistograms = new int[3][256];

        lows = new int[4];
        highs = new int[4];
        minCounts = new int[3];
        maxCounts = new int[3];
        means = new float[3];

        pixelCount = width * height;
        int i;

        // scansize is the row stride in pixels, so the rectangle can be a window of a wider array;
        // alpha is ignored.
        for(int y = 0, poff = 0; y < height; ++y, poff += scansize)
        {
            for (int x = 0, p = poff; x < width; ++x, ++p)
            {
                int argb = pixels[p];
                channelHistograms[0][(argb >> 16) & 0xff]++;
                channelHistograms[1][(argb >> 8) & 0xff]++;
                channelHistograms[2][(argb) & 0xff]++;
            }
        }

        // Compares whole distributions, not pixels: isGray stays true when all three channels have
        // equal counts in every bin, even if no single pixel is grey.
        for (i = 0; i < 256; i++) {
            if (channelHistograms[0][i] != channelHistograms[1][i]
                    || channelHistograms[1][i] != channelHistograms[2][i]) {
                isGray = false;
                break;
            }
        }

        for (int channel = 0; channel < 3; channel++) {
            for (i = 0;  i < 256; i++)
                if (channelHistograms[channel][i] > 0) {
                    lows[channel] = i;
                    break;
                }
            for (i = 256; --i >= 0;)
                if (channelHistograms[channel][i] > 0) {
                    highs[channel] = i;
                    break;
                }
            // The minimum and maximum span all 256 bins, so minCounts is 0 unless every value from
            // 0 to 255 occurs.
            minCounts[channel] = Integer.MAX_VALUE;
            maxCounts[channel] = 0;
            for (i = 0; i < 256; i++) {
                minCounts[channel] = Math.min(minCounts[channel],
                        channelHistograms[channel][i]);
                maxCounts[channel] = Math.max(maxCounts[channel],
                        channelHistograms[channel][i]);
                means[channel] += channelHistograms[channel][i] * i;
            }
            // With zero pixels this is 0/0, which gives NaN.
            means[channel] /= pixelCount;
        }
        
        // Index 3 holds the combined range over all three channels.
        lows[3] = Math.min(Math.min(lows[0], lows[1]), lows[2]);
        highs[3] = Math.max(Math.max(highs[0], highs[1]), highs[2]);
    }

    public Histogram() {
        
    }

    
    public final int getPixelCount() {
        return pixelCount;
    }
    
}
