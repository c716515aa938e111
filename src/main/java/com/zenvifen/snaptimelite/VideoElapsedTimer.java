/*
 * Counts elapsed recording time once per second and shows it as h:mm:ss in the help text for the
 * current orientation, with a blinking recording marker. ShutterClickListener starts it with an
 * effectively endless duration, so onFinish does nothing and only cancel() ends it. From the
 * second tick on, it also allows the recording to be stopped.
 */
package com.zenvifen.snaptimelite;

import android.os.CountDownTimer;
import android.view.View;

class VideoElapsedTimer extends CountDownTimer {

    final ShutterClickListener shutterListener;

    /**
     * Counts ticks, not wall-clock time; it starts at 0, and the first tick makes it 1.
     */
    long elapsedSeconds = 0;

    VideoElapsedTimer(ShutterClickListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        shutterListener = listener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        elapsedSeconds += 1;
        // For example, 3725 ticks give hours 1, minutes 2 and seconds 5, shown as 1:02:05.
        int seconds = (int) (elapsedSeconds % 60);
        int minutes = (int) ((elapsedSeconds % 3600) / 60);
        int hours = (int) (elapsedSeconds / 3600);

        if (elapsedSeconds > 1)
            shutterListener.activity.recordingStoppable = true;

        if (shutterListener.activity.isPortrait) {
            shutterListener.activity.helpLayoutLandscape.setVisibility(View.INVISIBLE);
            shutterListener.activity.helpLayoutPortrait.setVisibility(View.VISIBLE);
            shutterListener.activity.helpTextPortrait.setVisibility(View.VISIBLE);
            shutterListener.activity.helpTextPortrait.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            shutterListener.activity.recordingPortrait.setVisibility(View.VISIBLE);
            shutterListener.activity.recordingPortrait.startAnimation(shutterListener.activity.blinkAnimation);
        } else {
            shutterListener.activity.helpLayoutPortrait.setVisibility(View.INVISIBLE);
            shutterListener.activity.helpLayoutLandscape.setVisibility(View.VISIBLE);
            shutterListener.activity.helpTextLandscape.setVisibility(View.VISIBLE);
            shutterListener.activity.helpTextLandscape.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
            shutterListener.activity.recordingLandscape.setVisibility(View.VISIBLE);
            shutterListener.activity.recordingLandscape.startAnimation(shutterListener.activity.blinkAnimation);

            // The landscape help layout is rotated to displayRotation on every tick.
            shutterListener.activity.helpLayoutLandscape.setRotation(shutterListener.activity.displayRotation);
        }
    }
}
