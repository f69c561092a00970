package lib.editor.base.core.common.ads;

/**
 * Stand-in for the ad wrapper's callback: called when the ad step is over.
 */
public interface BannerCallback {
    void onFinished();
}
