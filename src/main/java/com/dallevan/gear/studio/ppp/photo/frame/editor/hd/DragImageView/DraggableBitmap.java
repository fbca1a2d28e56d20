/*
 * Pairs a photo with the matrix that maps its pixels onto the canvas view; DraggableImageView
 * changes that matrix on gestures and calls contains for hit-testing.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.DragImageView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** A photo on the canvas and its placement there. */
public class DraggableBitmap {

    final Bitmap bitmap;
    final Matrix matrix = new Matrix();

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    boolean contains(float x, float y) {
        Matrix toBitmap = new Matrix();
        float[] point = {x, y};
        // A matrix with zero scale has no inverse, so such a photo is never hit.
        if (!matrix.invert(toBitmap)) {
            return false;
        }
        toBitmap.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }
}
