/*
 * Draws the picture through ImageView, then over it a dimmed surround, a white frame and four
 * square handles taken from helper.cropArea. Touches are mapped into picture coordinates and
 * passed to the helper's move or resize, and the helper invalidates the view so onDraw runs with
 * the new area. Both drawing and touches wait until a helper with an area exists, and drawing also
 * waits for setSourceBitmap.
 */
package com.valtavik.sketch.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valtavik.sketch.crop.CropHelper;

/**
 * Shows the picture with its crop area: the outside dimmed, a frame with corner handles. A drag
 * inside the area moves it; a drag from a corner resizes it.
 */
public class CropImageView extends ImageView {

    /**
     * Set by the CropHelper constructor and cleared by its release.
     */
    public CropHelper helper;
    /**
     * Only decides whether the overlay is drawn; the picture itself comes from ImageView.
     */
    Bitmap sourceBitmap;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * 12 dp in pixels; at density 2 that is 24 px.
     */
    private final float handle;
    /** -1 while nothing is dragged, 4 while the area moves, else the corner: 1 right, 2 bottom. */
    private int dragging = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 12 * context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /** Maps the picture's coordinates to the view's. */
    private Matrix shownMatrix() {
        // The image matrix maps the drawable into the content area; adding the padding gives view
        // coordinates.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    /** The crop area as it is shown, in view coordinates. */
    private RectF shownArea() {
        RectF shown = new RectF(helper.cropArea);
        shownMatrix().mapRect(shown);
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (helper == null || helper.cropArea == null || sourceBitmap == null) return;
        RectF area = shownArea();
        // Four bands: top and bottom span the full width, while left and right only span between
        // them, so no part is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), area.top, dimPaint);
        canvas.drawRect(0, area.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, area.top, area.left, area.bottom, dimPaint);
        canvas.drawRect(area.right, area.top, getWidth(), area.bottom, dimPaint);
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(area, framePaint);
        framePaint.setStyle(Paint.Style.FILL);
        // Bit 0 picks the right edge and bit 1 the bottom edge, matching the codes in dragging.
        for (int corner = 0; corner < 4; corner++) {
            float x = (corner & 1) != 0 ? area.right : area.left;
            float y = (corner & 2) != 0 ? area.bottom : area.top;
            canvas.drawRect(x - handle / 2, y - handle / 2, x + handle / 2, y + handle / 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper == null || helper.cropArea == null) return false;
        // Touches are turned into the picture's coordinates.
        Matrix inverse = new Matrix();
        // The inverse turns the touch into picture coordinates for the helper.
        shownMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF area = shownArea();
                dragging = -1;
                for (int corner = 0; corner < 4; corner++) {
                    float x = (corner & 1) != 0 ? area.right : area.left;
                    float y = (corner & 2) != 0 ? area.bottom : area.top;
                    // The hit square reaches twice the handle size on each side, in view pixels;
                    // where corners overlap, the later corner wins.
                    if (Math.abs(event.getX() - x) <= handle * 2 && Math.abs(event.getY() - y) <= handle * 2) {
                        dragging = corner;
                    }
                }
                // A touch inside the area but off every corner moves the whole area.
                if (dragging < 0 && area.contains(event.getX(), event.getY())) {
                    dragging = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 4) {
                    // Moves by the change since the last event, in picture coordinates.
                    helper.move(point[0] - lastX, point[1] - lastY);
                } else if (dragging >= 0) {
                    // Resize gets the absolute point, since the anchor corner stays fixed.
                    helper.resize((dragging & 1) != 0, (dragging & 2) != 0, point[0], point[1]);
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragging = -1;
                break;
        }
        // Stored on every event, down included, so the first move's change starts from the
        // touch-down point.
        lastX = point[0];
        lastY = point[1];
        // Returning false on a down that hits nothing means the rest of that gesture is not
        // delivered here.
        return dragging >= 0;
    }
}
