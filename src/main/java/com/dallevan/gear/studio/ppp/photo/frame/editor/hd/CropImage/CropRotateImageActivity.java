/*
 * Decodes the image behind the intent's URI once in onCreate and then works only on that in-memory
 * bitmap. Touches are mapped through the view's image matrix into bitmap pixels to form cropRect,
 * the rotate button replaces the bitmap with a turned copy, and done cuts out the rectangle and
 * writes a PNG into MenuActivityHelper's crop folder. The path goes back only through the static
 * MenuActivityHelper.cropImgPath alongside RESULT_OK, so the caller has to read that field after
 * the result arrives.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Crops (by a dragged rectangle) and turns the intent's image, then writes it where getCropImgPath() points. */
public class CropRotateImageActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView cropImage;
    /**
     * Replaced on each rotation; cropRect is always in this bitmap's current pixel coordinates.
     */
    private Bitmap bitmap;
    // The part to keep, in the bitmap's pixels.
    private RectF cropRect;
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure to open or decode the URI ends the activity before a layout is set, leaving
        // the result RESULT_CANCELED.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.crop_rotate_activity);
        cropImage = findViewById(R.id.cropImage);
        cropImage.setOnTouchListener(this);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);
        showImage();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Matrix toBitmap = new Matrix();
        // The image matrix maps bitmap pixels to view pixels, so its inverse turns the touch back
        // into bitmap pixels. Example: with scale 2 and shift 10, touch x 30 becomes bitmap x 10.
        cropImage.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = point[0];
            startY = point[1];
            // A new press drops the old rectangle until the finger moves or lifts.
            cropRect = null;
        } else {
            // Move and up rebuild the rectangle from the press point; min and max let the drag go
            // up or left.
            cropRect = new RectF(Math.min(startX, point[0]), Math.min(startY, point[1]),
                    Math.max(startX, point[0]), Math.max(startY, point[1]));
            // Clips to the bitmap; a rectangle wholly outside is dropped. Example: in a 40 by 60
            // bitmap, (30, 50)-(70, 90) becomes (30, 50)-(40, 60).
            if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                cropRect = null;
            }
        }
        showImage();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateBtn:
                Matrix rotation = new Matrix();
                rotation.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
                // The old rectangle no longer fits the turned pixels: 60 by 40 becomes 40 by 60.
                cropRect = null;
                showImage();
                break;

            case R.id.doneBtn:
                Bitmap cropped = bitmap;
                Rect keep = new Rect();
                if (cropRect != null) {
                    cropRect.round(keep);
                }
                // No rectangle, or one that rounds to zero width or height, saves the whole
                // bitmap.
                if (!keep.isEmpty()) {
                    cropped = Bitmap.createBitmap(bitmap, keep.left, keep.top, keep.width(), keep.height());
                }
                try {
                    File folder = MenuActivityHelper.cropFolder(this);
                    folder.mkdirs();
                    // A fresh name per crop; MenuActivityHelper.deleteFolder removes them all.
                    File file = File.createTempFile("crop", ".png", folder);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // Set only after the PNG is fully written and closed.
                    MenuActivityHelper.cropImgPath = file.getAbsolutePath();
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    // The result stays RESULT_CANCELED.
                    e.printStackTrace();
                }
                finish();
                break;
        }
    }

    private void showImage() {
        Bitmap shown = bitmap;
        if (cropRect != null) {
            // The outline goes on a copy, so done never saves the yellow line.
            shown = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.YELLOW);
            // One percent of the width, at least 2: 400 px wide gives 4, 100 gives 2.
            paint.setStrokeWidth(Math.max(2, bitmap.getWidth() / 100f));
            new Canvas(shown).drawRect(cropRect, paint);
        }
        cropImage.setImageBitmap(shown);
    }
}
