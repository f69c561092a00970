package lib.editor.base.core.common.util;

import android.content.Context;

/**
 * Stand-in for the billing check: nothing is bought here, so the user is never premium.
 */
public final class AdPolicy {
    private AdPolicy() {
    }

    public static boolean isPremium(Context context) {
        return false;
    }
}
