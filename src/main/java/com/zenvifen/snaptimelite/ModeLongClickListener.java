/*
 * Consumes a long press only while a camera is open and captureMode is nonzero. With no camera, or
 * in video mode (0), it returns false and leaves the press unconsumed.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

class ModeLongClickListener implements View.OnLongClickListener {

    final SnapTime activity;

    ModeLongClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(final View v) {

        if (activity.activeCamera == null)
            return false;
        if (activity.captureMode == 0)
            return false;
        else
            return true;
    }
}
