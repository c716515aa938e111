/*
 * Puts the activity into capture mode 1, the camera mode, when its icon is tapped, unless a video
 * recording is running. Coming from video mode (captureMode 0) with differing photo and video
 * sizes, it stops the preview and reconfigures the camera for photos. It then restarts the preview
 * display, focus-move listener, preview and optional face detection, in that order. Otherwise it
 * only resets the focus mode for photos. Any failure during the restart releases the camera and
 * sets activeCamera to null, which other handlers check before using it.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

import java.io.IOException;

class CameraModeClickListener implements View.OnClickListener {

    final SnapTime activity;

    CameraModeClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        activity.clearAllAnimations();
        activity.photoModeIcon.startAnimation(activity.clickAnimation);
        if (!activity.videoRecording) {
            // captureMode 2 also fails the < 1 test, so moving between the two photo modes skips
            // the reconfiguration.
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

            // The mode, stamp, icons and label are updated even if the restart failed and the
            // camera was released.
            activity.captureMode = 1;
            activity.drawStampForMode(activity.captureMode, activity.moreControlsShown);
            activity.updateModeIcons(activity.captureMode);
            activity.modeLabel = activity.getString(R.string.pref_camera_mode);
            activity.showHelpText(activity.modeLabel, true);
        }
    }
}
