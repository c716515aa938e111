/*
 * Reacts to an autofocus result by recoloring the on-screen focus ring and, only when focus
 * succeeded, starting one capture. It reads and writes SnapTime state directly. focusInProgress
 * picks which ring is shown, focusPending stops a second takePicture for the same shot, and
 * shutterSoundMode chooses how the capture is made. The picture data then goes to the activity's
 * pictureCallback.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;
import android.view.View;

class DualFocusCaptureCallback implements Camera.AutoFocusCallback {
    final SnapTime activity;

    DualFocusCaptureCallback(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        // focusInProgress marks a touch-driven focus, so the center ring is hidden and the touch
        // ring shown before either is recolored below.
        if (this.activity.focusInProgress) {
            this.activity.focusRing.setVisibility(View.INVISIBLE);
            this.activity.touchRing.setVisibility(View.VISIBLE);
        }
        if (success) {
            if (this.activity.focusInProgress)
                this.activity.touchRing.setColorFilter(this.activity.formatter.greenColor);
            else
                this.activity.focusRing.setColorFilter(this.activity.formatter.greenColor);
            try {
                try {
                    // focusPending is set after the first capture, so a repeated focus callback
                    // does not start another takePicture. A shutterSoundMode other than 0, 1 or 2
                    // takes no picture but still sets it.
                    if (!this.activity.focusPending) {
                        switch (this.activity.shutterSoundMode) {
                            case 0:
                                camera.takePicture(this.activity.shutterCallback, null, this.activity.pictureCallback);
                                break;
                            case 1:
                                camera.takePicture(null, null, this.activity.pictureCallback);
                                break;
                            case 2:
                                camera.takePicture(null, null, this.activity.pictureCallback);
                                this.activity.vibrate();
                                break;
                        }

                        this.activity.focusPending = true;
                    }
                }
                catch (NullPointerException ex) {
                }
            }
            catch (Exception ex) {
                this.activity.showToast("Failed to take picture, please try again.");
            }

        } else {
            // On failure the active ring turns gray and no picture is taken.
            if (this.activity.focusInProgress) {
                this.activity.touchRing.setColorFilter(this.activity.formatter.grayColor);
            } else
                this.activity.focusRing.setColorFilter(this.activity.formatter.grayColor);
        }
    }
}
