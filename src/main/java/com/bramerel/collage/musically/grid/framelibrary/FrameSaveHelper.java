/*
 * Runs an activity's save-and-share action right away when storage writing is already allowed, and
 * otherwise asks for the permission first. save stores the action in a static pending field and
 * either requests the permission directly or lets the activity show its dialog with a SaveRequest.
 * The activity must forward its permission results to onPermissionResult, which runs the stored
 * action only on a grant and then clears it.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permissions.dispatcher.PermissionRequest;

/**
 * Runs FrameActivity.saveAndShare once writing to storage is allowed, asking for the permission
 * first when needed.
 */
public final class FrameSaveHelper {

    /**
     * Request code shared by both request paths; onPermissionResult ignores results carrying any
     * other code.
     */
    static final int REQUEST_SAVE = 7;
    private static final String[] PERMISSION_SAVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The action waiting for the permission's answer.
     */
    private static int pendingAction = -1;

    private FrameSaveHelper() {
    }

    public static void save(FrameActivity activity, int action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION_SAVE[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.saveAndShare(action);
            return;
        }
        // Stored before asking, because the answer arrives later through a separate callback that
        // must know which action to run.
        pendingAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION_SAVE[0])) {
            activity.showPermissionDialog(new SaveRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_SAVE, REQUEST_SAVE);
        }
    }

    public static void onPermissionResult(FrameActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_SAVE) return;
        // grantResults can be empty when the request is interrupted, and -1 means nothing is
        // pending.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingAction != -1) {
            activity.saveAndShare(pendingAction);
        }
        // Cleared on every result for this code, granted or denied, so a later grant cannot replay
        // an old action.
        pendingAction = -1;
    }

    /**
     * Handed to the activity's rationale dialog; proceed sends the same request that save sends
     * directly.
     */
    private static final class SaveRequest implements PermissionRequest {
        private final FrameActivity activity;

        SaveRequest(FrameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void proceed() {
            ActivityCompat.requestPermissions(activity, PERMISSION_SAVE, REQUEST_SAVE);
        }

        @Override
        public void cancel() {
        }
    }
}
