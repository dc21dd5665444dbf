/*
 * Clamps an int to 0..255: for example -5 gives 0 and 300 gives 255.
 */
package com.valtavik.imagefilter;

/**
 * Keeps a colour channel within 0..255.
 */
final class ColorClamp {

    static int clamp(int value) {
        return Math.min(Math.max(value, 0), 255);
    }
}
