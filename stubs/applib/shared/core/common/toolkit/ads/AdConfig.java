package applib.shared.core.common.toolkit.ads;

import android.content.Context;

/**
 * Stand-in for the ad library's banner settings, which can't be had here. It carries nothing.
 */
public class AdConfig {

    public static AdConfig from(Context context) {
        return new AdConfig();
    }
}
