package lib.editor.base.core.common.ads;

import android.content.Context;

/**
 * Stand-in for the ad configuration: there are no ad units here.
 */
public final class AdConfig {
    private AdConfig() {
    }

    public static String getBannerUnitId(Context context) {
        return "";
    }

    public static String getInterstitialUnitId(Context context) {
        return "";
    }
}
