/*
 * Turns the self timer off on a long press of the timer button, clearing the countdown text and
 * showing the timer-off icon and label.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

class SelfTimerLongClickListener implements View.OnLongClickListener {
    final SnapTime snapTime;

    SelfTimerLongClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public boolean onLongClick(View view) {

        snapTime.clearAllAnimations();
        snapTime.timerButton.startAnimation(snapTime.clickAnimation);

        // Only with a capture mode set and no timer running.
        if (snapTime.captureMode != 0 && !snapTime.timerActive) {

            // Switch the self timer off.
            if (snapTime.timerSeconds > 0 && snapTime.captureMode > 0) {

                snapTime.timerSeconds = 0;

                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText("");
                snapTime.timerCountText
                        .setVisibility(View.INVISIBLE);
                snapTime.modeLabel = snapTime
                        .getString(R.string.pref_SelfTimerOff);
                snapTime.timerButton
                        .setBackgroundResource(R.drawable.timer_off);

                snapTime.showHelpText(snapTime.modeLabel, true);
            }
            // Returning true consumes the long press even when the timer was already off; false
            // lets normal click handling follow.
            return true;

        }

        return false;

    }
}
