/*
 * Holds the built-in sticker drawables as a table of resource ids: eleven rows of four, one row
 * per category. Nothing is computed here. Callers index it as resIds[row][column], so the row
 * order is the category order, and a row changed on its own would leave the rows with different
 * lengths.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import com.nature.photo.editor.effects.R;

/**
 * The built-in stickers, one row per category in the drawer's order: accessory, cat face, dog face,
 * emoji, monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class DefaultStickers {
    /**
     * The table is public, static and not final, so code elsewhere can swap it or overwrite
     * entries. For example, resIds[3][0] is the first emoji sticker.
     */
    public static int[][] resIds = {
            {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2, R.drawable.sticker_accessory_3, R.drawable.sticker_accessory_4},
            {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2, R.drawable.sticker_cat_face_3, R.drawable.sticker_cat_face_4},
            {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2, R.drawable.sticker_dog_face_3, R.drawable.sticker_dog_face_4},
            {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2, R.drawable.sticker_emoji_3, R.drawable.sticker_emoji_4},
            {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2, R.drawable.sticker_monster_3, R.drawable.sticker_monster_4},
            {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2, R.drawable.sticker_glasses_3, R.drawable.sticker_glasses_4},
            {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2, R.drawable.sticker_hat_3, R.drawable.sticker_hat_4},
            {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2, R.drawable.sticker_flower_crown_3, R.drawable.sticker_flower_crown_4},
            {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2, R.drawable.sticker_rainbow_3, R.drawable.sticker_rainbow_4},
            {R.drawable.sticker_text_1, R.drawable.sticker_text_2, R.drawable.sticker_text_3, R.drawable.sticker_text_4},
            {R.drawable.sticker_others_1, R.drawable.sticker_others_2, R.drawable.sticker_others_3, R.drawable.sticker_others_4}
    };
}
