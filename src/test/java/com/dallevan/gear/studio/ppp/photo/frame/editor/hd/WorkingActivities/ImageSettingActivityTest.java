/*
 * Robolectric tests with native graphics that drive ImageSettingActivity through its real flows.
 * Each test builds the editor, plays the other apps (gallery, camera, crop and frames screens) by
 * feeding results back to it through the shadow activity, and then checks the canvas, toasts,
 * dialogs and saved files. The helpers form a chain: pickFromGallery answers request 201 with a
 * file URI, openCrop builds the crop activity the editor asked for, cropDone presses done and
 * returns its result as request 202, and addPhoto waits until savebool turns true.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.WorkingActivities;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants.Constant;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage.CropRotateImageActivity;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage.MenuActivityHelper;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.DragImageView.DraggableImageView;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSettingActivityTest {

    private ActivityController<ImageSettingActivity> controller;
    private ImageSettingActivity editor;
    private DraggableImageView canvas;
    /**
     * Centre of the canvas in view pixels, where the tests expect a newly added photo.
     */
    private float cx, cy;

    private void open() {
        // setup runs create, start, resume and visible, so the views are laid out and the width is
        // non-zero before cx and cy are taken.
        controller = Robolectric.buildActivity(ImageSettingActivity.class).setup();
        editor = controller.get();
        canvas = editor.findViewById(R.id.canvasImage);
        cx = canvas.getWidth() / 2f;
        cy = canvas.getHeight() / 2f;
    }

    @After
    public void close() {
        // Tests that close and reopen leave a fresh controller here, so this always ends the
        // latest editor.
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    /** Plays the app that the editor's last request went to. */
    private void answer(int requestCode, int resultCode, Intent result) {
        // Consumes the next request, unlike the peek in openCrop, so each request is answered
        // once; the code check proves the editor asked for what the test answers.
        var sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        shadowOf(editor).receiveResult(sent.intent, resultCode, result);
    }

    private CropRotateImageActivity openCrop() {
        // peek leaves the crop request queued, so cropDone can still answer it as 202.
        Intent sent = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(CropRotateImageActivity.class.getName(), sent.getComponent().getClassName());
        // Built from the editor's own intent, so the crop screen gets the URI the editor put in
        // its data.
        return Robolectric.buildActivity(CropRotateImageActivity.class, sent).setup().get();
    }

    private void cropDone(CropRotateImageActivity crop) {
        crop.findViewById(R.id.doneBtn).performClick();
        // The crop's real result code is passed on, so a failed crop reaches the editor as
        // RESULT_CANCELED.
        answer(202, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds 10 ms apart, about 5 seconds, idling the main looper each time so
        // posted work runs; the final assert fails on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void pickFromGallery(Bitmap photo) throws Exception {
        // The cache folder is the app's own, so both activities can open the file URI.
        File file = File.createTempFile("photo", ".png", editor.getCacheDir());
        write(photo, new FileOutputStream(file));
        // No gallery really starts; the answer plays a user picking this file.
        click(R.id.phonegalleryBtn);
        answer(201, RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void addPhoto(Bitmap photo) throws Exception {
        pickFromGallery(photo);
        cropDone(openCrop());
        // Loading the cropped file ends only after the result is handled, so the test polls the
        // flag.
        waitFor(() -> editor.savebool);
    }

    /** A black photo. */
    private static Bitmap photo(int width, int height) {
        // RGB_565 has no alpha and a new bitmap holds all-zero pixels, so every pixel is opaque
        // black, which tells photo pixels apart from frame pixels.
        return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    private static void write(Bitmap photo, OutputStream out) throws Exception {
        // The try closes the given stream even when compress throws.
        try (out) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private View top() {
        // Of the two children, index 1 draws last, so it is the one on top.
        return ((ViewGroup) editor.findViewById(R.id.canvasLayout)).getChildAt(1);
    }

    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    /** One pointer per x, y pair. */
    private static void touch(View view, int action, float... xy) {
        // Pointer ids run 0, 1 in the order of the pairs.
        PointerProperties[] ids = new PointerProperties[xy.length / 2];
        PointerCoords[] at = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // After the pointer arrays come meta and button state 0, x and y precision 1, then device,
        // edge flags, source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private boolean selects(float x, float y) {
        touch(canvas, ACTION_DOWN, x, y);
        touch(canvas, ACTION_UP, x, y);
        // Selection happens on ACTION_DOWN and survives ACTION_UP.
        return canvas.ActiveBitmap() == 0;
    }

    private void twoFingers(float[] from, float[] to) {
        touch(canvas, ACTION_DOWN, from[0], from[1]);
        // The action carries the new pointer's index, 1, in the bits above
        // ACTION_POINTER_INDEX_SHIFT, where getActionIndex reads it; the event lists both fingers.
        touch(canvas, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, from);
        // One move applies the whole scale and turn in a single step.
        touch(canvas, ACTION_MOVE, to);
        touch(canvas, ACTION_UP, to[0], to[1]);
    }

    @Test
    public void startShowsAFrameScaledToTheScreenAndTheBannerOnlyOnline() {
        open();
        // The frame fills the display's full pixel size.
        Bitmap frame = shown(canvas);
        var screen = editor.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, frame.getWidth());
        assertEquals(screen.heightPixels, frame.getHeight());
        assertSame(frame, shown(editor.findViewById(R.id.bgImageView)));
        assertSame(canvas, top());
        assertEquals(View.VISIBLE, editor.adLayout.getVisibility());
        close();

        // Without an active network the next editor hides the ad layout.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        assertEquals(View.GONE, editor.adLayout.getVisibility());
    }

    @Test
    public void showvisibleRaisesTheFrameAndShowInvisibleThePhotos() {
        open();
        // Both take the activity and swap which child of the canvas layout is on top.
        ImageSettingActivity.showvisible(editor);
        assertSame(editor.findViewById(R.id.bgImageView), top());
        ImageSettingActivity.showInvisible(editor);
        assertSame(canvas, top());
    }

    /**
     * The second editor runs in the same process, after the first closed unsaved, so static state
     * such as MenuActivityHelper.cropImgPath may be left over.
     */
    @Test
    public void galleryPhotoLandsOnTheCanvasAlsoInAnEditorOpenedAfterAnUnsavedOne() throws Exception {
        open();
        addPhoto(photo(40, 40));
        assertTrue(selects(cx, cy));
        close();

        open();
        addPhoto(photo(40, 40));
        assertTrue(selects(cx, cy));
    }

    @Test
    public void cameraPhotoGoesThroughTheCropScreenOntoTheCanvas() throws Exception {
        open();
        // A resolvable camera activity, so the capture intent finds an app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.cameraBtn);

        // The editor sets a content URI of the app's provider authority as EXTRA_OUTPUT; the test
        // writes the photo there, as a camera would, and answers 200 with no data.
        Uri output = shadowOf(editor).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dallevan.gear.studio.ppp.photo.frame.editor.hd.provider", output.getAuthority());
        write(photo(40, 40), editor.getContentResolver().openOutputStream(output));
        answer(200, RESULT_OK, null);
        CropRotateImageActivity crop = openCrop();
        // The crop screen opens that output URI, not the camera's result intent, which is null
        // here.
        assertEquals(output, crop.getIntent().getData());
        cropDone(crop);
        waitFor(() -> editor.savebool);
    }

    @Test
    public void cropKeepsTheDraggedRectangleOfTheTurnedPhoto() throws Exception {
        open();
        pickFromGallery(photo(60, 40));
        CropRotateImageActivity crop = openCrop();
        crop.findViewById(R.id.rotateBtn).performClick();

        // Turned, the photo is 40 x 60: keep x 5..25, y 10..55.
        ImageView cropImage = crop.findViewById(R.id.cropImage);
        float[] corners = {5, 10, 25, 55};
        // mapPoints turns bitmap corners into view coordinates, the reverse of onTouch, so the
        // drag lands exactly on them.
        cropImage.getImageMatrix().mapPoints(corners);
        touch(cropImage, ACTION_DOWN, corners[0], corners[1]);
        touch(cropImage, ACTION_MOVE, corners[2], corners[3]);
        // ACTION_UP rebuilds the rectangle from the same end point, so it stays (5, 10)-(25, 55).
        touch(cropImage, ACTION_UP, corners[2], corners[3]);
        crop.findViewById(R.id.doneBtn).performClick();

        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        // 25 - 5 = 20 and 55 - 10 = 45; unturned 60 by 40 coordinates would clip the height to 30.
        assertEquals(20, cropped.getWidth());
        assertEquals(45, cropped.getHeight());
    }

    @Test
    public void aCroppedFileThatCannotBeLoadedShowsTheErrorAlert() throws Exception {
        open();
        pickFromGallery(photo(40, 40));
        CropRotateImageActivity crop = openCrop();
        crop.findViewById(R.id.doneBtn).performClick();
        // Three bytes that are no image replace the finished crop, so the editor's decode fails
        // after RESULT_OK.
        Files.write(new File(MenuActivityHelper.getCropImgPath()).toPath(), new byte[]{1, 2, 3});
        answer(202, RESULT_OK, null);

        // The dialog appears only once the editor has tried to load the file.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The image could not be loaded.", dialogMessage());
    }

    @Test
    public void oneFingerSelectsAndMovesThePhotoTwoScaleAndTurnIt() throws Exception {
        open();
        addPhoto(photo(40, 20));
        // 100 px right of the centre lies beyond the photo's half-width of at most 20.
        float x = cx + 100;
        assertFalse(selects(x, cy));
        // This drag moves the photo's centre from (cx, cy) to (x, cy).
        touch(canvas, ACTION_DOWN, cx, cy);
        touch(canvas, ACTION_MOVE, x, cy);
        touch(canvas, ACTION_UP, x, cy);
        assertFalse(selects(cx, cy));
        assertTrue(selects(x, cy));

        // 20 apart to 80 apart about x scales by 4, making 160 by 80: x + 70 is within 80 and
        // hits, cy + 50 is beyond 40 and misses.
        twoFingers(new float[]{x - 10, cy, x + 10, cy}, new float[]{x - 40, cy, x + 40, cy});
        assertTrue(selects(x + 70, cy));
        assertFalse(selects(x, cy + 50));
        // Same distance and midpoint, turned from horizontal to vertical: 90 degrees about (x,
        // cy), so the photo is 80 wide and 160 tall.
        twoFingers(new float[]{x - 40, cy, x + 40, cy}, new float[]{x, cy - 40, x, cy + 40});
        assertTrue(selects(x, cy + 70));
        assertFalse(selects(x + 70, cy));
    }

    @Test
    public void clearNeedsASelectedPhotoAndAfterOkRestoresTheFrameAndLocksSave() throws Exception {
        open();
        Bitmap startFrame = shown(canvas);
        addPhoto(photo(40, 40));
        // (5, 5) is off the centred 40 by 40 photo, so nothing is selected and clear only toasts.
        assertFalse(selects(5, 5));
        click(R.id.clearBtn);
        assertEquals("First Select Image", ShadowToast.getTextOfLatestToast());

        assertTrue(selects(cx, cy));
        click(R.id.clearBtn);
        assertEquals("Are you sure to want to remove selected image?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button reaches its listener through a posted message, so the looper is idled
        // first.
        shadowOf(getMainLooper()).idle();

        assertFalse(selects(cx, cy));
        // Clear restores the very Bitmap shown at start, not a copy.
        assertSame(startFrame, shown(canvas));
        click(R.id.saveBtn);
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameChosenOnTheFramesScreenReplacesTheCanvasFrame() {
        open();
        click(R.id.categoryBtn);
        // Built from the editor's request intent; the result goes back as request 4.
        ImageFramesActivity frames = Robolectric.buildActivity(ImageFramesActivity.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
        GridView grid = frames.findViewById(R.id.framesGrid);
        assertEquals(10, grid.getAdapter().getCount());
        // Calls the grid's listener with position 3, as a tap on the fourth cell would.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        answer(4, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());

        Bitmap chosen = BitmapFactory.decodeResource(editor.getResources(), Constant.imageGallery[3]);
        Bitmap frame = shown(canvas);
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, frame.getWidth());
        // Matching a pixel of the decoded drawable shows frame 3, not another one, was scaled in.
        assertEquals(chosen.getPixel(1, 1), frame.getPixel(1, 1));
        assertSame(frame, shown(editor.findViewById(R.id.bgImageView)));
    }

    @Test
    public void saveWritesTheCanvasWithTheFrameOverThePhotoOnlyOnceAPhotoIsSet() throws Exception {
        open();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                editor.getString(R.string.app_name));
        click(R.id.saveBtn);
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
        // Without a photo nothing is written, so the Pictures subfolder is never created.
        assertFalse(folder.exists());

        // The frame's colour before any photo, for checking the saved picture's edge.
        int frameColor = shown(canvas).getPixel(1, 1);
        addPhoto(photo(1000, 1000));
        click(R.id.saveBtn);
        // Each save makes a new file, so two saves leave two pictures.
        click(R.id.saveBtn);
        assertEquals("Image Saved Successfully..!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, folder.list().length);
        Bitmap picture = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        // The saved picture takes the size of the top view, not of the frame or photo bitmap.
        assertEquals(top().getWidth(), picture.getWidth());
        assertEquals(top().getHeight(), picture.getHeight());
        // The frame is drawn over the photo: its colour stays at the left edge while the middle
        // shows the black photo through it.
        assertEquals(frameColor, picture.getPixel(5, picture.getHeight() / 2));
        assertEquals(Color.BLACK, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }
}
