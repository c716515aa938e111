/*
 * Handles the autofocus result for touch focus. It always swaps the center ring for the touch
 * ring, then captures one picture only when focus succeeded and touchFocusActive is set. Otherwise
 * the touch ring is grayed and nothing is taken. The capture step matches the other focus
 * callbacks: focusPending blocks a second takePicture for the same shot, and shutterSoundMode
 * picks the call.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;
import android.view.View;

class MacroFocusCaptureCallback implements Camera.AutoFocusCallback {
    final SnapTime activity;

    MacroFocusCaptureCallback(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        this.activity.focusRing.setVisibility(View.INVISIBLE);
        this.activity.touchRing.setVisibility(View.VISIBLE);
        // A successful focus while touchFocusActive is false is treated like a failure, and the
        // ring turns gray.
        if (success && this.activity.touchFocusActive) {
            this.activity.touchRing.setColorFilter(this.activity.formatter.greenColor);
            try {
                try {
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
                // Only exceptions other than NullPointerException reach this toast; the inner
                // block drops a NullPointerException without a message.
                this.activity.showToast("Failed to take picture, please try again.");
            }

        } else {
            this.activity.touchRing.setColorFilter(this.activity.formatter.grayColor);
        }
    }
}
