package lib.editor.base.core.common.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad wrapper: it shows no banner and no interstitial; showAd calls back at once.
 */
public class BannerHelper {

    public void setupBanner(Activity activity, ViewGroup container, int type, String unitId) {
    }

    public void setupInterstitial(Context context, String unitId) {
    }

    public void showAd(Activity activity, BannerCallback callback) {
        callback.onFinished();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
