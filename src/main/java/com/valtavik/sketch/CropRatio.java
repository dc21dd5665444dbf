/*
 * Crop choices: none, five fixed width-to-height ratios, or free.
 */
package com.valtavik.sketch;

enum CropRatio {
    CROP_NONE,
    CROP_1_1,
    CROP_3_4,
    CROP_4_3,
    CROP_9_16,
    CROP_16_9,
    CROP_FREE
}
