/*
 * Autofocus callback that captures whatever the focus result is. The success flag is never read,
 * so the active ring always turns green and takePicture is started once, guarded by focusPending.
 * focusInProgress decides which ring is shown, and the picture data goes to the activity's
 * pictureCallback.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;
import android.view.View;

class FocusCaptureCallback implements Camera.AutoFocusCallback {
    final SnapTime activity;

    FocusCaptureCallback(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        if (this.activity.focusInProgress) {
            this.activity.focusRing.setVisibility(View.INVISIBLE);
            this.activity.touchRing.setVisibility(View.VISIBLE);
            this.activity.touchRing.setColorFilter(this.activity.formatter.greenColor);
        } else {
            this.activity.focusRing.setColorFilter(this.activity.formatter.greenColor);
        }
        try {
            try {
                if (!this.activity.focusPending) {
                    // Mode 0 passes the activity's shutterCallback, while modes 1 and 2 pass none.
                    // Mode 2 also vibrates right after the call. Any other mode takes no picture
                    // but still sets focusPending.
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
    }
}
