/*
 * Handles a tap on the video mode control and ignores it while a recording runs. Coming from a
 * photo mode with differing photo and video sizes, it stops the preview and reconfigures the
 * camera for video (third argument false). It then restarts the display, focus-move listener,
 * preview and optional face detection, in that order. Otherwise it only resets the focus mode for
 * video. A failed restart releases the camera and nulls activeCamera, and the mode, stamp, icons
 * and help label are then updated.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

import java.io.IOException;

/**
 * Switches to capture mode 0, the video mode.
 */
class VideoModeClickListener implements View.OnClickListener {


    final SnapTime activity;

    VideoModeClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        activity.clearAllAnimations();
        activity.photoModeIcon.startAnimation(activity.clickAnimation);
        // videoRecording is set while a recording runs, so mode taps are ignored then.
        if (!activity.videoRecording) {
            // captureMode 1 and 2 both count as photo modes here; tapping while already in video
            // mode skips the reconfiguration.
            if (activity.captureMode > 0 && !activity.photoSizeEqualsVideo) {
                try {
                    if (activity.previewStarted) {
                        activity.activeCamera.stopPreview();
                        activity.previewStarted = false;
                    }
                    // Configured for the mode being entered.
                    activity.configureCamera(activity.activeCamera, activity.cameraId, false);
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
                activity.setFocusMode(activity.activeCamera,false);
            }

            // This is set even after a failed restart, when activeCamera is null.
            activity.captureMode = 0;
            activity.drawStampForMode(activity.captureMode, activity.moreControlsShown);
            activity.updateModeIcons(activity.captureMode);
            activity.modeLabel = activity.getString(R.string.pref_video_mode);
            activity.showHelpText(activity.modeLabel, true);
        }
    }
}
