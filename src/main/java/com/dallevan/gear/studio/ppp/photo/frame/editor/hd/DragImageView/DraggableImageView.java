/*
 * Keeps an ordered list of overlays drawn over the view's own image, each placed by its own
 * matrix. A press makes the topmost overlay under the finger active; later moves post a
 * translation, or with two fingers a translation, scale and rotation about their midpoint, onto
 * that overlay's matrix only. The last point, or midpoint with distance and angle, is updated on
 * every event, so each move applies only the change since the previous one.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.DragImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Draws its image (the frame) and the photos over it; one finger moves a photo, two scale and turn it. */
public class DraggableImageView extends ImageView {

    private final List<DraggableBitmap> overlays = new ArrayList<>();
    private DraggableBitmap active;
    // The last point of one finger, or the middle of two, with the two fingers' distance and angle.
    private float lastX, lastY, lastDistance, lastAngle;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the photo centred and scaled down to fit; returns its index. */
    public int addOverlayBitmap(DraggableBitmap dragBitmap) {
        Bitmap bitmap = dragBitmap.bitmap;
        // Capped at 1: small photos keep their size, large ones shrink to fit. Example: 1000 by
        // 1000 on a 500 by 800 view gives scale 0.5 and offset (0, 150). Before layout the width
        // is 0, giving scale 0.
        float scale = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        dragBitmap.matrix.setScale(scale, scale);
        dragBitmap.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        overlays.add(dragBitmap);
        invalidate();
        // The index is the drawing order; later overlays draw on top.
        return overlays.size() - 1;
    }

    public void removeAll() {
        overlays.clear();
        active = null;
        invalidate();
    }

    /** 0 while a photo is selected, -1 when none is. */
    public int ActiveBitmap() {
        return active != null ? 0 : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on empty space clears the selection, so the following moves change
                // nothing.
                active = null;
                // Later photos lie over earlier ones, so the last hit is the topmost.
                for (DraggableBitmap overlay : overlays) {
                    if (overlay.contains(event.getX(), event.getY())) {
                        active = overlay;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                remember(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays moves the photo on from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;

            case MotionEvent.ACTION_MOVE:
                if (active == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    // Keep the previous values before remember overwrites them with this event's.
                    float distance = lastDistance, angle = lastAngle, x = lastX, y = lastY;
                    remember(event);
                    active.matrix.postTranslate(lastX - x, lastY - y);
                    // Scale and turn happen about the new midpoint. Example: fingers going from 20
                    // to 80 apart scale by 4; turning from horizontal to vertical adds 90 degrees.
                    active.matrix.postScale(lastDistance / distance, lastDistance / distance, lastX, lastY);
                    active.matrix.postRotate(lastAngle - angle, lastX, lastY);
                } else {
                    // One finger: shift by the change since the last event, then store this point.
                    active.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        // Returning true, ACTION_DOWN included, keeps the whole gesture coming here even when no
        // photo is hit.
        return true;
    }

    private void remember(MotionEvent event) {
        // Only pointers 0 and 1 count; a third finger is ignored.
        float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
        lastX = (event.getX(0) + event.getX(1)) / 2;
        lastY = (event.getY(0) + event.getY(1)) / 2;
        lastDistance = (float) Math.hypot(dx, dy);
        lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
