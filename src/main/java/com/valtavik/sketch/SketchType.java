/*
 * One constant per effect button; ToolbarClickListener passes the matching constant to selectType
 * before starting that effect's filter.
 */
package com.valtavik.sketch;

/**
 * The effects of the editor, one button each.
 */
enum SketchType {
    Sketch_NONE,
    Sketch_PENCIL_SKETCH,
    Sketch_PENCIL_SKETCH2,
    Sketch_COLOR_PENCIL,
    Sketch_WATER_COLOR,
    Sketch_HALF_TONE,
    Sketch_SIMPLE_SKETCH,
    Sketch_COMIC_BW,
    Sketch_8_BIT,
    Sketch_BLACK_BOARD,
    Sketch_BLACK_BOARD_COLOR,
    Sketch_PRINT,
    Sketch_BW,
    Sketch_GOUACHE
}
