package com.bramerel.collage.musically.grid.stickerlibrary.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.SeekBar;

import com.nature.photo.editor.effects.R;

/**
 * A dialog with one titled seek bar for the eraser's brush size or hardness (its blur radius),
 * reporting every change as it happens.
 */
public class EraserDialog {

    public enum Mode {
        SIZE, HARDNESS
    }

    public interface ValueCallback {
        void onValueChanged(int value);
    }

    public static void show(Activity activity, Mode mode, int value, final ValueCallback callback) {
        final boolean size = mode == Mode.SIZE;
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(size ? 150 : 50);
        seekBar.setProgress(value);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        seekBar.setPadding(padding, padding, padding, padding);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A brush needs some width; a blur radius of 0 gives a hard edge.
                callback.onValueChanged(size ? Math.max(1, progress) : progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(size ? R.string.sticker_eraser_size : R.string.sticker_eraser_hardness)
                .setView(seekBar)
                .setPositiveButton(R.string.sticker_ok, null)
                .show();
    }
}
