/*
 * One-dimensional float kernel. The constructor copies the first size values, and getData returns
 * a fresh copy, so no outside array shares the stored weights.
 */
package com.valtavik.imagefilter;

public final class Kernel {
    private int size;

    private int step;

    private int center;

    private int offset;

    private float[] data;

    public Kernel(int size, float[] data) {
        this.size = size;
        step = 1;
        // Middle index, (size - 1) >> 1: size 5 gives 2, and an even size rounds down.
        center = size - 1 >> 1;
        offset = 0;
        // Fewer than size values throws; any values beyond size are ignored.
        if (data.length < size * step)
            throw new IllegalArgumentException(
                    "Data array too small (is " + data.length
                            + " and should be " + size * step);
        this.data = new float[size * step];
        System.arraycopy(data, 0, this.data, 0, this.data.length);
    }

    public final int getSize() {
        return size;
    }

    public final float[] getData() {
        float[] dataCopy = new float[data.length];
        System.arraycopy(data, 0, dataCopy, 0, data.length);
        return dataCopy;
    }

}
