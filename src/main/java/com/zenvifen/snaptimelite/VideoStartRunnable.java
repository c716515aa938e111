/*
 * Starts the prepared MediaRecorder. If start() throws, it releases the recorder, clears
 * videoRecording and restores the shutter's record icon.
 */
package com.zenvifen.snaptimelite;

class VideoStartRunnable implements Runnable {

    final ShutterClickListener shutterListener;

    VideoStartRunnable(ShutterClickListener listener) {
        shutterListener = listener;
    }

    @Override
    public void run() {
        try {
            // prepareRecorder() must have succeeded before this runs.
            shutterListener.activity.mediaRecorder.start();
        } catch (Exception e) {
            shutterListener.activity.releaseRecorder();
            shutterListener.activity.videoRecording = false;
            shutterListener.activity.shutterButton.setBackgroundResource(R.drawable.shutter_video);
        }
    }
}
