/*
 * Keeps the crop rectangle for one bitmap and recomputes it whenever the bitmap or ratio changes.
 * CropImageView calls move and resize while dragging, and each change invalidates that view so it
 * redraws the frame. crop cuts the rectangle out of a source bitmap, and release breaks the links
 * to the view and activity. cropArea is null until setBitmap, and move, resize and crop need it
 * set.
 */
package com.valtavik.sketch.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valtavik.sketch.crop.view.CropImageView;

/**
 * Holds the crop area, in the picture's pixel coordinates, and its ratio. A ratio x:y gives the
 * largest centred area of that ratio; (0, 0), free, and (-1, -1), original, give the whole
 * picture, which can then be resized to any shape.
 */
public final class CropHelper {

    /** Null until the first setBitmap. */
    public RectF cropArea = null;

    Activity activity;
    CropImageView view;
    Bitmap bitmap;
    /**
     * ratioX and ratioY are the ratio; any value that is not positive means no fixed shape.
     */
    int ratioX;
    int ratioY;

    public CropHelper(Activity activity, CropImageView view) {
        this.activity = activity;
        this.view = view;
        // Links the view back so it can read cropArea when it draws and handles touches.
        view.helper = this;
    }

    /**
     * Does not recompute the area, so call it before setBitmap or use changeAspectRatio instead.
     */
    public final void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layout();
    }

    public final void changeAspectRatio(int x, int y) {
        setAspectRatio(x, y);
        layout();
    }

    private void layout() {
        // Before setBitmap there is nothing to fit, so the area stays as it was.
        if (bitmap == null) return;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            // For a 400x300 picture at 3:4, scale is min(133.3, 75) = 75, giving 225x300 at left
            // 87.5; at 1:1 it gives 300x300 from 50 to 350.
            float scale = Math.min(w / ratioX, h / ratioY);
            float aw = ratioX * scale;
            float ah = ratioY * scale;
            cropArea = new RectF((w - aw) / 2, (h - ah) / 2, (w + aw) / 2, (h + ah) / 2);
        } else {
            // A ratio that is not positive takes the whole picture.
            cropArea = new RectF(0, 0, w, h);
        }
        view.invalidate();
    }

    /** Moves the area by (dx, dy), keeping it within the picture. */
    public final void move(float dx, float dy) {
        // Each shift is clamped so that no edge passes the picture; with left at 10, a dx of -30
        // becomes -10.
        dx = Math.max(-cropArea.left, Math.min(dx, bitmap.getWidth() - cropArea.right));
        dy = Math.max(-cropArea.top, Math.min(dy, bitmap.getHeight() - cropArea.bottom));
        cropArea.offset(dx, dy);
        view.invalidate();
    }

    /**
     * Drags one corner to (x, y) while the opposite corner stays. right and bottom tell which
     * corner moves. The ratio is kept unless it is free, the area stays within the picture, and
     * its sides stay at least an eighth of the picture's shorter side.
     */
    public final void resize(boolean right, boolean bottom, float x, float y) {
        // The corner opposite the dragged one is the anchor.
        float fixedX = right ? cropArea.left : cropArea.right;
        float fixedY = bottom ? cropArea.top : cropArea.bottom;
        // maxW and maxH are the room between the anchor and the picture's edges in the drag
        // direction.
        float maxW = right ? bitmap.getWidth() - fixedX : fixedX;
        float maxH = bottom ? bitmap.getHeight() - fixedY : fixedY;
        // For a 400x300 picture the minimum side is 37.5.
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
        // Dragging past the anchor gives a negative size, which is raised to the minimum, so the
        // area never flips.
        float w = Math.max(right ? x - fixedX : fixedX - x, min);
        float h = Math.max(bottom ? y - fixedY : fixedY - y, min);
        if (ratioX > 0 && ratioY > 0) {
            // The smaller of the two fits is taken, so the area stays within the dragged point.
            // With 1:1, anchor (100, 50) and point (500, 120): w 400, h 70, scale 70, area 70x70
            // from (100, 50) to (170, 120).
            float scale = Math.min(w / ratioX, h / ratioY);
            // Raises the scale so that the shorter side reaches the minimum.
            scale = Math.max(scale, min / Math.min(ratioX, ratioY));
            // The edge limit is applied last, so near an edge it wins over the minimum.
            scale = Math.min(scale, Math.min(maxW / ratioX, maxH / ratioY));
            w = ratioX * scale;
            h = ratioY * scale;
        } else {
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
        }
        cropArea.set(right ? fixedX : fixedX - w, bottom ? fixedY : fixedY - h,
                right ? fixedX + w : fixedX, bottom ? fixedY + h : fixedY);
        view.invalidate();
    }

    /** A new bitmap of the area. */
    public final Bitmap crop(Bitmap source) {
        Rect area = new Rect();
        // Rounds to whole pixels, so the result can differ from cropArea by up to half a pixel per
        // edge.
        cropArea.round(area);
        Bitmap cropped = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        // cropArea uses the coordinates of the bitmap given to setBitmap, so source should have
        // the same size.
        new Canvas(cropped).drawBitmap(source, area, new Rect(0, 0, area.width(), area.height()), null);
        return cropped;
    }

    /**
     * Clears both directions of the view link; move, resize and crop use bitmap and must not be
     * called after this.
     */
    public final void release() {
        bitmap = null;
        if (view != null) {
            view.helper = null;
        }
        view = null;
        activity = null;
    }
}
