/*
 * Runs the self-timer that ShutterClickListener starts. While timerRunning holds, each tick shows
 * and animates the next remaining second from savedTimerSeconds. It also plays a per-second or
 * final sound when shutterSoundMode is 0, and toggles the flash if flashTimerOn is set. If
 * timerRunning has been cleared, the tick cancels the timer instead. onFinish may blink the flash,
 * then sets the flash mode and starts autoFocus with the same focus-mode order as an immediate
 * shot.
 */
package com.zenvifen.snaptimelite;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

class ShutterTapCountdownTimer extends CountDownTimer {

    final ShutterClickListener shutterListener;

    ShutterTapCountdownTimer(ShutterClickListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        shutterListener = listener;
    }

    @Override
    public void onFinish() {
        if (shutterListener.activity.flashTimerOn) {
            // Makes five toggles 200 ms apart, about one second in all. turnFlashOff then makes
            // sure the flash ends off, whatever state the odd number of toggles left it in.
            for (int i = 0; i < 5; i++) {
                shutterListener.activity.toggleFlash(shutterListener.activity.activeCamera);
                shutterListener.activity.sleepMillis(200);
            }
            shutterListener.activity.turnFlashOff(shutterListener.activity.activeCamera);
        }

        shutterListener.activity.setFlashMode(shutterListener.activity.activeCamera);

        // Front cameras skip the focus-mode choice and use the continuous-picture callback
        // directly.
        if (!shutterListener.activity.backCamera) {

            shutterListener.activity.focusInProgress = false;
            shutterListener.activity.focusPending = false;
            shutterListener.activity.activeCamera.cancelAutoFocus();
            shutterListener.activity.activeCamera.autoFocus(shutterListener.activity.continuousPictureFocusCallback);
            return;
        }

        // A focusMode below 1 tries continuous-picture focus first and then auto; other values try
        // auto first. If neither setter succeeds, no autoFocus is started.
        if (shutterListener.activity.focusMode < 1) {
            if (shutterListener.activity.setContinuousPictureFocus(shutterListener.activity.activeCamera)) {
                shutterListener.activity.focusInProgress = false;
                shutterListener.activity.focusPending = false;
                shutterListener.activity.activeCamera.cancelAutoFocus();
                shutterListener.activity.activeCamera.autoFocus(shutterListener.activity.continuousPictureFocusCallback);
            } else if (shutterListener.activity.setAutoFocus(shutterListener.activity.activeCamera)) {
                shutterListener.activity.focusInProgress = false;
                shutterListener.activity.focusPending = false;
                shutterListener.activity.activeCamera.cancelAutoFocus();
                shutterListener.activity.activeCamera.autoFocus(shutterListener.activity.autoFocusCallback);
            }
        } else {
            if (shutterListener.activity.setAutoFocus(shutterListener.activity.activeCamera)) {
                shutterListener.activity.focusInProgress = false;
                shutterListener.activity.focusPending = false;
                shutterListener.activity.activeCamera.cancelAutoFocus();
                shutterListener.activity.activeCamera.autoFocus(shutterListener.activity.autoFocusCallback);
            } else if (shutterListener.activity.setContinuousPictureFocus(shutterListener.activity.activeCamera)) {
                shutterListener.activity.focusInProgress = false;
                shutterListener.activity.focusPending = false;
                shutterListener.activity.activeCamera.cancelAutoFocus();
                shutterListener.activity.activeCamera.autoFocus(shutterListener.activity.continuousPictureFocusCallback);
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (shutterListener.activity.timerRunning) {

            if (shutterListener.activity.savedTimerSeconds > 0) {

                // The post-decrement shows the current value and then counts down: with
                // savedTimerSeconds = 3 the label shows 3 and the field becomes 2. Once the field
                // reaches 0, the label is left as it is.
                shutterListener.activity.timerCountText.setText(String.valueOf(shutterListener.activity.savedTimerSeconds--));
                shutterListener.activity.timerCountText.startAnimation(shutterListener.activity.timerAnimation);
            }

            switch (shutterListener.activity.shutterSoundMode) {
                // Mode 0 plays sounds; mode 1 stays silent.
                case 0:
                    // The previous player is stopped, reset and released before a new one
                    // replaces it.
                    shutterListener.activity.shutterPlayer.stop();
                    shutterListener.activity.shutterPlayer.reset();
                    shutterListener.activity.shutterPlayer.release();

                    // This check runs after the decrement, so the tick that shows 1 leaves 0 and
                    // already plays shutter_before; earlier ticks play shutter_sec.
                    if (shutterListener.activity.savedTimerSeconds > 0)
                        shutterListener.activity.shutterPlayer = MediaPlayer.create(shutterListener.activity.getBaseContext(), R.raw.shutter_sec);
                    else
                        shutterListener.activity.shutterPlayer = MediaPlayer.create(shutterListener.activity.getBaseContext(), R.raw.shutter_before);

                    shutterListener.activity.shutterPlayer.start();
                    break;

                case 1:
                    break;
            }

            // The flash toggles only on ticks that still leave seconds, so the tick that shows 1
            // does not toggle it.
            if (shutterListener.activity.flashTimerOn && shutterListener.activity.savedTimerSeconds > 0)
                shutterListener.activity.toggleFlash(shutterListener.activity.activeCamera);
        } else {
            // A cleared timerRunning ends the countdown from its own tick; timerActive is reset
            // and the flash is forced off.
            shutterListener.activity.countdownTimer.cancel();
            shutterListener.activity.timerActive = false;
            shutterListener.activity.turnFlashOff(shutterListener.activity.activeCamera);
        }
    }
}
