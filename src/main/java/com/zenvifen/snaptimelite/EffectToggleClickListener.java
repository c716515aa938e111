/*
 * Handles taps on the effect button by cycling the camera's color effect through three states and
 * reporting the result as help text. It works on the shared camera and flags held by SnapTime. It
 * stops the preview, applies the next effect through setColorEffect, then restarts preview and
 * face detection. A camera failure releases the camera and clears activeCamera.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

class EffectToggleClickListener implements View.OnClickListener {
    final SnapTime activity;

    EffectToggleClickListener(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.clearAllAnimations();
        this.activity.effectButton.startAnimation(this.activity.clickAnimation);
        // Nothing changes while there is no camera, while video is being recorded, while the
        // self-timer runs, or when the preview surface is gone; the click animation has already
        // started by then.
        if (this.activity.activeCamera == null) return;
        if (this.activity.videoRecording) return;
        if (this.activity.timerActive) return;
        if (this.activity.previewHolder != null)
            if (this.activity.previewHolder.getSurface() == null) {
                return;
            }

        while (true) {
            try {
                // Preview is stopped only if it was started, and it is restarted below once the
                // effect has changed.
                if (this.activity.previewStarted)
                {
                    this.activity.activeCamera.stopPreview();
                }
            }
            catch (Exception ex) {
                this.activity.activeCamera.release();
                this.activity.activeCamera = null;
            }

            // Cycle through mono, sepia and no color effect
            switch (this.activity.colorEffectIndex) {
                // colorEffectIndex holds the effect now applied, so each case applies the next
                // effect and stores its number. With index 0 a click applies effect 1 and stores
                // 1; with index 2 it applies 0 and wraps back. A value outside 0 to 2 changes
                // nothing, and the previous modeLabel is shown again.
                case 0:
                {
                    // When setColorEffect returns false, the label gets the not-supported suffix,
                    // but the index still advances so the next tap moves on.
                    if (this.activity.setColorEffect(this.activity.activeCamera, 1)) {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_Mono);
                    }
                    else {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_Mono) + " : "
                                + this.activity.getString(R.string.not_support);
                    }
                    this.activity.colorEffectIndex = 1;
                }
                break;
                case 1:
                {
                    if (this.activity.setColorEffect(this.activity.activeCamera, 2)) {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_Sepia);
                    }
                    else {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_Sepia) + " : "
                                + this.activity.getString(R.string.not_support);
                    }
                    this.activity.colorEffectIndex = 2;
                }
                break;
                case 2:
                {
                    if (this.activity.setColorEffect(this.activity.activeCamera, 0)) {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_None);
                    }
                    else {
                        this.activity.modeLabel = this.activity.getString(R.string.pref_None) + " : "
                                + this.activity.getString(R.string.not_support);
                    }
                    this.activity.colorEffectIndex = 0;
                }
                break;
                default:
                    break;
            }

            this.activity.showHelpText(this.activity.modeLabel, true);
            try {
                this.activity.setFocusMoveListener(this.activity.activeCamera);
                this.activity.activeCamera.startPreview();
                this.activity.previewStarted = true;
                // Face detection runs only on a started preview, so it is resumed after
                // startPreview when the setting is on.
                if (this.activity.faceDetectionOn)
                {
                    this.activity.activeCamera.setFaceDetectionListener(this.activity.faceListener);
                    this.activity.activeCamera.startFaceDetection();
                }
            }
            catch (Exception ex) {
                // The null check matters because the earlier catch may already have released the
                // camera and cleared activeCamera.
                if (this.activity.activeCamera != null) this.activity.activeCamera.release();
                this.activity.activeCamera = null;
            }

            return;
        }
    }
}
