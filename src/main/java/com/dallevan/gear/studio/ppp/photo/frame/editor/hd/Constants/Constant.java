/*
 * Holds the ordered drawable ids of the ten frames; a frame's position in this array is the number
 * the frames screen returns.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants;

import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;

public class Constant {

    public static final int[] imageGallery = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10};
}
