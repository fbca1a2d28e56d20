/*
 * Shows an error dialog saying the image could not be loaded; its Ok button has a null listener
 * and only closes it.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.CropImage;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class PhotoConstant {

    public static void errorAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Error!")
                .setMessage("The image could not be loaded.")
                .setPositiveButton("Ok", null)
                .show();
    }
}
