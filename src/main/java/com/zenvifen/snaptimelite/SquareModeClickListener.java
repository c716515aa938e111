/*
 * Puts the activity into capture mode 2, the square mode, when its icon is tapped, unless a
 * recording is running. Leaving video mode with differing photo and video sizes means stopping the
 * preview and reconfiguring the camera for photos. The display, focus-move listener, preview and
 * optional face detection are then restarted in that order. Other cases only reset the focus mode
 * for photos. A failed restart releases the camera and sets activeCamera to null.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

import java.io.IOException;

class SquareModeClickListener implements View.OnClickListener {

    final SnapTime activity;

    SquareModeClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        activity.clearAllAnimations();
        activity.squareModeIcon.startAnimation(activity.clickAnimation);
        if (!activity.videoRecording) {
            // From camera mode (1) this test is false, so moving between the two photo modes needs
            // no reconfiguration.
            if (activity.captureMode < 1 && !activity.photoSizeEqualsVideo) {
                try {
                    if (activity.previewStarted) {
                        activity.activeCamera.stopPreview();
                        activity.previewStarted = false;
                    }
                    // Configured for the mode being entered.
                    activity.configureCamera(activity.activeCamera, activity.cameraId, true);
                    activity.activeCamera.setPreviewDisplay(activity.previewHolder);
                    activity.setFocusMoveListener(activity.activeCamera);
                    activity.activeCamera.startPreview();
                    activity.previewStarted = true;
                    if (activity.faceDetectionOn) {
                        activity.activeCamera.setFaceDetectionListener(activity.faceListener);
                        activity.activeCamera.startFaceDetection();
                    }
                } catch (IOException e) {
                    activity.activeCamera.release();
                    activity.activeCamera = null;
                } catch (Exception e) {
                    if (activity.activeCamera != null) activity.activeCamera.release();
                    activity.activeCamera = null;
                }
            } else {
                activity.setFocusMode(activity.activeCamera,true);
            }

            // The mode and its stamp, icons and label are set even after a failed restart.
            activity.captureMode = 2;
            activity.drawStampForMode(activity.captureMode, activity.moreControlsShown);
            activity.updateModeIcons(activity.captureMode);
            activity.modeLabel = activity.getString(R.string.pref_square_mode);
            activity.showHelpText(activity.modeLabel, true);
        }
    }
}
