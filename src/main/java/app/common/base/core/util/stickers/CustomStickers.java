package app.common.base.core.util.stickers;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

/**
 * Sticker packs added beside the built-in ones. This app ships none, so both lists are null and
 * the gallery shows only its built-in categories.
 */
public class CustomStickers {

    public static int[][] getStickerResIds() {
        return null;
    }

    public static NavItem[] getNavItems(Context context) {
        return null;
    }
}
