/*
 * Stand-in for the YouTube Android Player API, which no registry serves: why a player could not
 * be initialized.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, DEVELOPER_KEY_INVALID, SERVICE_MISSING;

    /** A missing player service can be installed by the user; a bad key cannot be fixed there. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * Ignores requestCode and offers only OK, unlike the library's dialog, which can lead to
     * installing the service.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("The video player is not available: " + name())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
