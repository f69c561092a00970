package applib.shared.core.common.toolkit.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad library's banner manager, which can't be had here: no ad is loaded or shown,
 * and the given layout stays as it is.
 */
public class BannerAdManager {

    public void loadBanner(Activity activity, ViewGroup layout, int type, AdConfig config) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
