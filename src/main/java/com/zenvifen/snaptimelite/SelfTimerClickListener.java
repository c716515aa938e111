/*
 * Steps the self-timer delay on each tap of the timer button and refreshes the countdown text,
 * button icon and help label on the shared SnapTime activity.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

class SelfTimerClickListener implements View.OnClickListener {
    final SnapTime snapTime;

    SelfTimerClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View view) {

        snapTime.clearAllAnimations();
        snapTime.timerButton.startAnimation(snapTime.clickAnimation);

        // Only with a capture mode set and no timer running.
        if (snapTime.captureMode != 0 && !snapTime.timerActive) {

            // Delay cycle in seconds: 0, 2, 5, 10, 20, 30 and back to 0. A value outside this set
            // matches no case and is kept, and the display below is still refreshed for it.
            switch (snapTime.timerSeconds) {
                case 0:
                    snapTime.timerSeconds = 2;
                    break;
                case 2:
                    snapTime.timerSeconds = 5;
                    break;
                case 5:
                    snapTime.timerSeconds = 10;
                    break;
                case 10:
                    snapTime.timerSeconds = 20;
                    break;
                case 20:
                    snapTime.timerSeconds = 30;
                    break;
                case 30:
                    snapTime.timerSeconds = 0;
                    break;
            } // switch

            // A positive delay shows the count; for example 5 gives the text "5" and a label made
            // of the SelfTimerOn string, a space, "5" and the SelfTimerSec string with no space
            // before it.
            if (snapTime.timerSeconds > 0) {
                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText(String
                        .valueOf(snapTime.timerSeconds));
                snapTime.timerCountText
                        .setVisibility(View.VISIBLE);
                snapTime.modeLabel = snapTime.getString(R.string.pref_SelfTimerOn)
                        + " "
                        + snapTime.timerSeconds
                        + snapTime.getString(R.string.pref_SelfTimerSec);
                snapTime.timerButton
                        .setBackgroundResource(R.drawable.timer_on);
            } else {
                // Zero empties and hides the count text and shows the timer-off icon and label.
                snapTime.timerCountText.clearAnimation();
                snapTime.timerCountText.setText("");
                snapTime.timerCountText
                        .setVisibility(View.INVISIBLE);
                snapTime.modeLabel = snapTime
                        .getString(R.string.pref_SelfTimerOff);
                snapTime.timerButton
                        .setBackgroundResource(R.drawable.timer_off);
            }
            snapTime.showHelpText(snapTime.modeLabel, true);
        }
    }
}
