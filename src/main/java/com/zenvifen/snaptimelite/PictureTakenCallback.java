/*
 * Receives the bytes of a still capture and passes them to a PhotoSaveTask when there are bytes
 * and a photo directory is set. Otherwise it restores the idle state itself. The countdown label
 * shows the configured timer or is hidden, the timer and focus flags are cleared, and the focus
 * ring replaces the touch ring. Focus, focus-move listening, preview and optional face detection
 * are then restarted.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;
import android.view.View;

class PictureTakenCallback implements Camera.PictureCallback {

    final SnapTime activity;

    PictureTakenCallback(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {

        if (data != null && SnapTime.photoDir != null)
            new PhotoSaveTask(activity).execute(data);
        else {
            activity.timerCountText.clearAnimation();
            if (activity.timerSeconds > 0) {
                activity.timerCountText.setText(String.valueOf(activity.timerSeconds));
                activity.timerCountText.setVisibility(View.VISIBLE);
            } else
                activity.timerCountText.setVisibility(View.INVISIBLE);

            activity.timerRunning = false;
            activity.timerActive = false;
            activity.focusInProgress = false;
            activity.touchRing.setVisibility(View.INVISIBLE);
            activity.focusRing.setVisibility(View.VISIBLE);

            // The preview is restarted here because a still capture stops it; if any step fails,
            // the camera is released and nulled.
            try {
                activity.activeCamera.cancelAutoFocus();
                activity.setFocusMode(activity.activeCamera,true);
                activity.setFocusMoveListener(activity.activeCamera);
                activity.activeCamera.startPreview();
                activity.previewStarted = true;
                if (activity.faceDetectionOn) {
                    activity.activeCamera.setFaceDetectionListener(activity.faceListener);
                    activity.activeCamera.startFaceDetection();
                }
            } catch (Exception e) {
                activity.activeCamera.release();
                activity.activeCamera = null;
            }
        }
    }
}
