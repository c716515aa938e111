/*
 * Drives SnapTime's self-timer countdown. Each tick shows and decrements the remaining seconds,
 * plays a sound when shutterSoundMode is 0 and toggles the flash while seconds remain. Clearing
 * timerRunning aborts the countdown on the next tick. On finish it blinks the flash if enabled,
 * sets the flash mode and starts an autofocus with a matching callback.
 */
package com.zenvifen.snaptimelite;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

class ShutterCountdownTimer extends CountDownTimer {

	final SnapTime snapTime;

	ShutterCountdownTimer(SnapTime snapTime, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.snapTime = snapTime;
	}
	public void onFinish() {
		if (snapTime.flashTimerOn) {
			// The flash ends up off after this loop, whatever state the five toggles left it in.
			for (int i = 0; i < 5; i++) { // toggle the flash 5 times
				snapTime.toggleFlash(snapTime.activeCamera);
				snapTime.sleepMillis(200L); // 200ms delay
			} // for
			snapTime.turnFlashOff(snapTime.activeCamera);
		} // if(flashTimerOn)
		snapTime.setFlashMode(snapTime.activeCamera);
		if (snapTime.backCamera) {
			// On the back camera, focusMode 0 prefers continuous picture focus and falls back to
			// auto focus, while modes 1 and 2 prefer auto focus and fall back to continuous. If
			// neither can be set, no focus starts.
			if (snapTime.focusMode < 1) {
				if (snapTime.setContinuousPictureFocus(snapTime.activeCamera)) {
					snapTime.focusInProgress = false;
					snapTime.focusPending = false;
					// Each focus path clears both focus flags and cancels any focus in progress
					// before starting a new one with its matching callback.
					snapTime.activeCamera.cancelAutoFocus();
					snapTime.activeCamera.autoFocus(snapTime.continuousPictureFocusCallback);
				} // if(setContinuousPictureFocus())
				else if (snapTime.setAutoFocus(snapTime.activeCamera)) {
					snapTime.focusInProgress = false;
					snapTime.focusPending = false;
					snapTime.activeCamera.cancelAutoFocus();
					snapTime.activeCamera.autoFocus(snapTime.autoFocusCallback);
				} // else if(setAutoFocus())
			} // if(focusMode < 1)
			else {
				if (snapTime.setAutoFocus(snapTime.activeCamera)) {
					snapTime.focusInProgress = false;
					snapTime.focusPending = false;
					snapTime.activeCamera.cancelAutoFocus();
					snapTime.activeCamera.autoFocus(snapTime.autoFocusCallback);
				} // if(setAutoFocus())
				else if (snapTime.setContinuousPictureFocus(snapTime.activeCamera)) {
					snapTime.focusInProgress = false;
					snapTime.focusPending = false;
					snapTime.activeCamera.cancelAutoFocus();
					snapTime.activeCamera.autoFocus(snapTime.continuousPictureFocusCallback);
				} // else if(setContinuousPictureFocus())
			} // else(focusMode >= 1)
		} // if(backCamera)
		else {
			// The front camera skips the mode checks and always uses the continuous picture focus
			// callback.
			snapTime.focusInProgress = false;
			snapTime.focusPending = false;
			snapTime.activeCamera.cancelAutoFocus();
			snapTime.activeCamera.autoFocus(snapTime.continuousPictureFocusCallback);
		} // else(!backCamera)
	} // onFinish()
	public void onTick(final long millisUntilFinished) {
		if (snapTime.timerRunning) {
			if (snapTime.savedTimerSeconds > 0) {
				// The post-decrement shows the current value first: with savedTimerSeconds 3 the
				// text reads "3" and the field becomes 2.
				snapTime.timerCountText.setText(String.valueOf(snapTime.savedTimerSeconds--));
				snapTime.timerCountText.startAnimation(snapTime.timerAnimation);
			}
			switch (snapTime.shutterSoundMode) {
				case 0:
					// The old player is stopped, reset and released before create replaces it with
					// a new one.
					snapTime.shutterPlayer.stop();
					snapTime.shutterPlayer.reset();
					snapTime.shutterPlayer.release();
					// The count was already decremented, so with 1 left the text shows "1", the
					// field becomes 0 and shutter_before plays instead of shutter_sec.
					if (snapTime.savedTimerSeconds > 0) {
						snapTime.shutterPlayer = MediaPlayer.create(snapTime.getBaseContext(), R.raw.shutter_sec);
					} // if(savedTimerSeconds > 0)
					else {
						snapTime.shutterPlayer = MediaPlayer.create(snapTime.getBaseContext(), R.raw.shutter_before);
					} // else(savedTimerSeconds <= 0)
					snapTime.shutterPlayer.start();
					break;
				default:
					break;
			} // switch (shutterSoundMode)
			if (snapTime.flashTimerOn && (snapTime.savedTimerSeconds > 0)) { // toggle the flash on each remaining second
				snapTime.toggleFlash(snapTime.activeCamera);
			} // if(flashTimerOn)
		} // if(timerRunning)
		else {
			// Once timerRunning is false, the next tick cancels countdownTimer and leaves the flash off.
			snapTime.countdownTimer.cancel();
			snapTime.timerActive = false;
			snapTime.turnFlashOff(snapTime.activeCamera);
		} // else
	} // onTick()
} // ShutterCountdownTimer
