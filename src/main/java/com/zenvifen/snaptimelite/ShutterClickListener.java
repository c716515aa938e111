/*
 * Handles the shutter button for both video and still capture, branching on captureMode. In video
 * mode a tap starts a recording when prepareRecorder succeeds, or stops one once VideoElapsedTimer
 * has marked it stoppable. After a stop it relocks the camera, passes the file to the media
 * scanner, shows a thumbnail and may write a one-cue SRT subtitle. In photo modes a tap shoots at
 * once, starts a ShutterTapCountdownTimer, or cancels a countdown already running. Shooting here
 * means setting the flash, choosing a focus mode and starting autoFocus with the matching
 * callback.
 */
package com.zenvifen.snaptimelite;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

class ShutterClickListener implements View.OnClickListener {

    final SnapTime activity;

    ShutterClickListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        activity.clearAllAnimations();
        activity.shutterButton.startAnimation(activity.clickAnimation);

        // With no open camera the tap does nothing beyond the click animation.
        if (activity.activeCamera == null)
            return;

        if (activity.captureMode == 0) {

            // videoRecording means a recording is running, so this tap stops it.
            if (activity.videoRecording) {
                // VideoElapsedTimer sets recordingStoppable only after the second tick, so a stop
                // tap before that is ignored.
                if (activity.recordingStoppable) {

                    try {
                        // stop() must come before releaseRecorder() and lock(): stopping finalizes
                        // the file, and lock() takes the camera back from the recorder once it has
                        // been released.
                        activity.mediaRecorder.stop();
                        activity.recordingTimer.cancel();
                        activity.clearHelpText();

                        activity.recordingPortrait.setVisibility(View.INVISIBLE);
                        activity.recordingLandscape.setVisibility(View.INVISIBLE);
                        activity.helpLayoutPortrait.setVisibility(View.VISIBLE);
                        activity.helpLayoutLandscape.setVisibility(View.VISIBLE);

                        activity.releaseRecorder();

                        activity.activeCamera.lock();


                        // The scan broadcast makes the new video visible to gallery apps; a
                        // missing or unreadable file hides the thumbnail instead.
                        if (SnapTime.videoFile != null && SnapTime.videoFile.exists() && SnapTime.videoFile.canRead()) {
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(SnapTime.videoFile)));
                            activity.showMediaThumbnail(SnapTime.videoFile.getAbsolutePath(), 12, true);

                        } else
                            activity.thumbnail.setVisibility(View.INVISIBLE);


                        // A subtitle file is written only when videoStampSeconds is positive and
                        // at least one of the first five stamp flags is set. Only flag 0 adds text
                        // to the cue.
                        if (activity.videoStampSeconds > 0
                                && (activity.stampFlags[0] || activity.stampFlags[1] || activity.stampFlags[2]
                                || activity.stampFlags[3] || activity.stampFlags[4])) {
                            try (BufferedWriter srtWriter = new BufferedWriter(new FileWriter(SnapTime.srtFile.toString()))) {
                                srtWriter.write("1");
                                srtWriter.newLine();

                                // write srt file
                                srtWriter.write(String.format("%02d:%02d:%02d,000",
                                        0, 0, 0) +
                                        " --> " +
                                        String.format("%02d:%02d:%02d,000",
                                                0, 0, activity.videoStampSeconds));
                                srtWriter.newLine();

                                // write stamp text
                                if (activity.stampFlags[0]) {
                                    srtWriter.write(activity.stampText);
                                    srtWriter.newLine();
                                }

                                // These extra line breaks end the cue, because SRT separates
                                // entries with blank lines.
                                srtWriter.write("\n");
                                srtWriter.newLine();

                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }
                        }

                    } catch (Exception e) {
                        // On any failure while stopping, the timer is cancelled and the recorder
                        // freed, so the next tap can start a new recording.
                        if (activity.recordingTimer != null) activity.recordingTimer.cancel();
                        activity.releaseRecorder();
                        activity.videoRecording = false;
                        activity.shutterButton.setBackgroundResource(R.drawable.shutter_video);
                    }

                    // Both the success path and the failure path reach this point, so the shutter
                    // returns to its record icon after every stop attempt.
                    activity.videoRecording = false;
                    activity.shutterButton.setBackgroundResource(R.drawable.shutter_video);
                }
            } else {
                // When prepareRecorder() returns false, the state is left unchanged and the tap
                // has no effect.
                if (activity.prepareRecorder()) {

                    activity.clearHelpText();

                    // Starting the recorder is left to VideoStartRunnable, which releases the
                    // recorder and resets the icon if start() throws.
                    activity.runOnUiThread(new VideoStartRunnable(ShutterClickListener.this));

                    activity.videoRecording = true;
                    activity.recordingStoppable = false;
                    // Any old timer is cancelled before it is replaced, so it does not keep
                    // updating the elapsed display.
                    if (activity.recordingTimer != null) {
                        activity.recordingTimer.cancel();
                        activity.recordingTimer = null;
                    }
                    // A duration of Long.MAX_VALUE with a 1000 ms interval makes the countdown
                    // effectively endless; only its per-second ticks are used, as an elapsed
                    // clock.
                    activity.recordingTimer = new VideoElapsedTimer(ShutterClickListener.this, Long.MAX_VALUE, 1000);
                    activity.recordingTimer.start();
                    activity.shutterButton.setBackgroundResource(R.drawable.video_stop);
                }
            }
        }
        // take picture
        else if (!activity.videoRecording) {

            // There are three cases. With no timer set, the shot is taken now; an active countdown
            // is cancelled by this tap; otherwise a countdown starts.
            if (activity.timerSeconds < 1) {
                activity.timerRunning = false;
                activity.timerCountText.setVisibility(View.INVISIBLE);
            } else if (activity.timerActive) {
                if (activity.countdownTimer != null) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                    activity.timerActive = false;
                }
                activity.timerRunning = false;
                activity.timerCountText.clearAnimation();
                // The tap only cancels the countdown; no shot is taken.
                activity.stopShutterSound();
                return;
            } else {
                activity.timerRunning = true;
                activity.timerCountText.setVisibility(View.VISIBLE);
            }

            activity.stopShutterSound();
            try {
                if (activity.timerRunning) {

                    // The flash is turned off for the countdown; the flash mode is applied later,
                    // in the timer's onFinish.
                    activity.flashOn = false;
                    activity.savedTimerSeconds = activity.timerSeconds;
                    // Adds one extra second: with timerSeconds = 3 the countdown lasts 4000 ms,
                    // which leaves a tick after savedTimerSeconds has counted 3, 2, 1 down to 0.
                    long time = (activity.timerSeconds + 1) * 1000L;
                    activity.countdownTimer = new ShutterTapCountdownTimer(this, time, 1000);
                    activity.countdownTimer.start();
                    activity.timerActive = true;
                } else {
                    activity.setFlashMode(activity.activeCamera);

                    // Front cameras (backCamera false) go straight to autoFocus with the
                    // continuous-picture callback and skip the focus-mode choice.
                    if (!activity.backCamera) {

                        activity.focusInProgress = false;
                        activity.focusPending = false;
                        activity.activeCamera.cancelAutoFocus();
                        activity.activeCamera.autoFocus(activity.continuousPictureFocusCallback);
                        return;
                    }

                    // A focusMode below 1 prefers continuous-picture focus and falls back to auto
                    // focus; other values reverse that order. Each path clears the focus flags and
                    // cancels any running focus first. If neither mode can be set, no autoFocus is
                    // started.
                    if (activity.focusMode < 1) {
                        if (activity.setContinuousPictureFocus(activity.activeCamera)) {
                            activity.focusInProgress = false;
                            activity.focusPending = false;
                            activity.activeCamera.cancelAutoFocus();
                            activity.activeCamera.autoFocus(activity.continuousPictureFocusCallback);

                        } else if (activity.setAutoFocus(activity.activeCamera)) {
                            activity.focusInProgress = false;
                            activity.focusPending = false;
                            activity.activeCamera.cancelAutoFocus();
                            activity.activeCamera.autoFocus(activity.autoFocusCallback);
                        }
                    } else {
                        if (activity.setAutoFocus(activity.activeCamera)) {
                            activity.focusInProgress = false;
                            activity.focusPending = false;
                            activity.activeCamera.cancelAutoFocus();
                            activity.activeCamera.autoFocus(activity.autoFocusCallback);
                        } else if (activity.setContinuousPictureFocus(activity.activeCamera)) {
                            activity.focusInProgress = false;
                            activity.focusPending = false;
                            activity.activeCamera.cancelAutoFocus();
                            activity.activeCamera.autoFocus(activity.continuousPictureFocusCallback);
                        }
                    }
                }
            } catch (NullPointerException e) {
            } catch (Exception e) {
                // A NullPointerException is caught with no feedback. Any other failure shows a
                // toast and resets focus, the countdown label, the timer flags and any countdown
                // timer.
                activity.showToast("Failed to take picture, please try again.");
                activity.activeCamera.cancelAutoFocus();
                activity.setFocusMode(activity.activeCamera,true);
                activity.setFocusMoveListener(activity.activeCamera);
                activity.timerCountText.clearAnimation();

                if (activity.timerSeconds < 1)
                    activity.timerCountText.setVisibility(View.INVISIBLE);
                else
                    activity.timerCountText.setText(String.valueOf(activity.timerSeconds));

                activity.timerRunning = false;
                activity.timerActive = false;

                if (activity.countdownTimer != null) {
                    activity.countdownTimer.cancel();
                    activity.countdownTimer = null;
                }
            }
        }
    }
}
