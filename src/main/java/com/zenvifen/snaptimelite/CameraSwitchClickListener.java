/*
 * Moves to the next camera when the switch button is tapped. This happens only while a camera is
 * open and neither a recording nor a self-timer countdown is running. A device with a single
 * camera gets a toast instead.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;
import android.view.View;

class CameraSwitchClickListener implements View.OnClickListener {

    final SnapTime activity;

    CameraSwitchClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Change to the next camera
        activity.clearAllAnimations();
        activity.switchButton.startAnimation(activity.clickAnimation);
        if (activity.activeCamera != null) {
            if (activity.videoRecording || activity.timerActive)
                return;

            if (Camera.getNumberOfCameras() > 1) {
                // Resets to the first colour effect before the switch; the stamp is then redrawn
                // for the unchanged capture mode.
                activity.colorEffectIndex =0;
                activity.switchCamera();
                activity.drawStampForMode(activity.captureMode, activity.moreControlsShown);
            } else {
                activity.showToast(activity.getString(R.string.onecamera));
            }
        }
    }
}
