/*
 * Holds the crop flow's shared state: CropRotateImageActivity stores its output path in
 * cropImgPath, callers read it through getCropImgPath, and deleteFolder removes every crop file
 * and resets the path to null. callGalleryApp starts the picker with request code 201, which the
 * caller's result handler must match.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

public class MenuActivityHelper {

    /** The file that CropRotateImageActivity wrote last, or null. */
    static String cropImgPath;

    static File cropFolder(Context context) {
        return new File(context.getFilesDir(), "CropImage");
    }

    public static void deleteFolder(Context context) {
        // listFiles gives null when the folder doesn't exist, so this loop is skipped.
        File[] files = cropFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        cropFolder(context).delete();
        cropImgPath = null;
    }

    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 201);
    }

    public static String getCropImgPath() {
        return cropImgPath;
    }
}
