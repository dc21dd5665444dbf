/*
 * Receives progress percentages, such as smart-blur progress relayed by FilterLib.
 */
package com.valtavik.imagefilter;

public interface ProgressListener
{
    void onProgress(int progressPercent);
}
