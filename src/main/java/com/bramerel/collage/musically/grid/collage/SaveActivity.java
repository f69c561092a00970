/*
 * Lays out the save screen and fills the message with the "folder" extra. It then shows the image
 * at the "imagePath" extra, decoded for the screen.
 */
package com.bramerel.collage.musically.grid.collage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.nature.photo.editor.effects.R;

import lib.editor.base.core.common.image.ImageDecoder;

/**
 * Shows a saved picture (extra "imagePath") and the folder it went to (extra "folder"); back
 * returns to the editor.
 */
public class SaveActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_activity_save);
        String path = getIntent().getStringExtra("imagePath");
        ((TextView) findViewById(R.id.frame_save_folder)).setText(
                getString(R.string.save_image_lib_image_saved_message, getIntent().getStringExtra("folder")));
        // The larger screen side is passed to ImageDecoder.decode as the target size, so the
        // preview size is the same in either orientation.
        int size = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        ((ImageView) findViewById(R.id.frame_save_image)).setImageBitmap(ImageDecoder.decode(path, size));
    }
}
