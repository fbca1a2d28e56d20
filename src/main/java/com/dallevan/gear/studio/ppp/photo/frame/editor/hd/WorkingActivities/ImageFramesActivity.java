/*
 * Lists the frames of Constant.imageGallery in a grid and finishes with RESULT_OK as soon as one
 * is tapped; backing out leaves RESULT_CANCELED with no data. Each row is a one-entry map whose
 * "frame" value SimpleAdapter binds to the R.id.frame view; for an ImageView it sets that int as
 * the image resource.
 */
package com.dallevan.gear.studio.ppp.photo.frame.editor.hd.WorkingActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.Constants.Constant;
import com.dallevan.gear.studio.ppp.photo.frame.editor.hd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A tap on a frame returns its position as the String extra "result". */
public class ImageFramesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_framesactivity);
        List<Map<String, Integer>> frames = new ArrayList<>();
        for (int frame : Constant.imageGallery) {
            frames.add(Collections.singletonMap("frame", frame));
        }
        GridView framesGrid = findViewById(R.id.framesGrid);
        framesGrid.setAdapter(new SimpleAdapter(this, frames, R.layout.frame_item, new String[]{"frame"}, new int[]{R.id.frame}));
        framesGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is sent as a String, so the receiver must parse it; position 3 gives "3",
        // which names Constant.imageGallery[3].
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}
