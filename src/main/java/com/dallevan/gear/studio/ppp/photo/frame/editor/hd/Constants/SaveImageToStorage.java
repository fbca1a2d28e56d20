/*
 * Saves a finished bitmap as a PNG in a subfolder of the public Pictures folder, named by the
 * app_name string, then asks the media scanner to index it so gallery apps list it.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageToStorage {

    /** Writes the bitmap as a new PNG into Pictures/<app name> and adds it to the gallery. */
    public static void saveReal(Bitmap bitmap, Context context) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // createTempFile throws when the folder is still missing.
        folder.mkdirs();
        // createTempFile adds a unique part between the prefix and suffix, so each save makes a
        // new file and two saves give two files.
        File image = File.createTempFile("Frame_", ".png", folder);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaScannerConnection.scanFile(context, new String[]{image.getAbsolutePath()}, null, null);
    }
}
