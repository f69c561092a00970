/*
 * Declares a fixed table of 19 frame styles in one static array; each style is built from two
 * float values, which are 0.0F in every entry, and three drawable resource ids.
 */
package app.frame.data;

import com.nature.photo.editor.effects.R;
import com.bramerel.collage.musically.grid.framelibrary.FrameStyle;

/**
 * Holds only a static field, so no instance is needed and the array is the only state.
 */
public class FrameTable {
    /**
     * There are 19 entries, so the valid indices run from 0 to 18, and reading outside that range
     * throws ArrayIndexOutOfBoundsException. Entry 0 pairs frame drawable 01 in its first two
     * slots with a no-pattern drawable in the third, while entry 1 uses frame drawable 01 in all
     * three. From entry 1 on, entry n uses frame drawable n in every slot, so index 7 uses frame
     * 07 three times. final fixes only the array reference; its slots can still be reassigned.
     */
    public final static FrameStyle[] frames = {
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_01, R.drawable.frame_nature_photo_editor_01,
                    R.drawable.no_pattern_frame),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_01, R.drawable.frame_nature_photo_editor_01,
                    R.drawable.frame_nature_photo_editor_01),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_02, R.drawable.frame_nature_photo_editor_02,
                    R.drawable.frame_nature_photo_editor_02),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_03, R.drawable.frame_nature_photo_editor_03,
                    R.drawable.frame_nature_photo_editor_03),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_04, R.drawable.frame_nature_photo_editor_04,
                    R.drawable.frame_nature_photo_editor_04),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_05, R.drawable.frame_nature_photo_editor_05,
                    R.drawable.frame_nature_photo_editor_05),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_06, R.drawable.frame_nature_photo_editor_06,
                    R.drawable.frame_nature_photo_editor_06),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_07, R.drawable.frame_nature_photo_editor_07,
                    R.drawable.frame_nature_photo_editor_07),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_08, R.drawable.frame_nature_photo_editor_08,
                    R.drawable.frame_nature_photo_editor_08),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_09, R.drawable.frame_nature_photo_editor_09,
                    R.drawable.frame_nature_photo_editor_09),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_10, R.drawable.frame_nature_photo_editor_10,
                    R.drawable.frame_nature_photo_editor_10),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_11, R.drawable.frame_nature_photo_editor_11,
                    R.drawable.frame_nature_photo_editor_11),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_12, R.drawable.frame_nature_photo_editor_12,
                    R.drawable.frame_nature_photo_editor_12),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_13, R.drawable.frame_nature_photo_editor_13,
                    R.drawable.frame_nature_photo_editor_13),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_14, R.drawable.frame_nature_photo_editor_14,
                    R.drawable.frame_nature_photo_editor_14),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_15, R.drawable.frame_nature_photo_editor_15,
                    R.drawable.frame_nature_photo_editor_15),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_16, R.drawable.frame_nature_photo_editor_16,
                    R.drawable.frame_nature_photo_editor_16),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_17, R.drawable.frame_nature_photo_editor_17,
                    R.drawable.frame_nature_photo_editor_17),
            new FrameStyle(0.0F, 0.0F,
                    R.drawable.frame_nature_photo_editor_18, R.drawable.frame_nature_photo_editor_18,
                    R.drawable.frame_nature_photo_editor_18),
    };
}
