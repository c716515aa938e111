/*
 * Cycles the shutter sound setting between normal, off and vibrate on each tap of the sound
 * button. It updates the camera's shutter sound, the button icon and help label, and saves the
 * mode to "USER_OPTION" under "<SHUTTER_SOUND>".
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

class ShutterSoundClickListener implements View.OnClickListener {
    final SnapTime snapTime;

    ShutterSoundClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View view) {

        snapTime.clearAllAnimations();
        snapTime.soundButton.startAnimation(snapTime.clickAnimation);

        // Only with a camera, a capture mode set and no timer running.
        if (null != snapTime.activeCamera && snapTime.captureMode != 0 && !snapTime.timerActive) {

            // Cycle 0 normal, 1 off, 2 vibrate, then 0. Both off and vibrate disable the camera's
            // own shutter sound; only normal enables it. Any other value matches no case and is
            // kept, yet still shown and saved.
            switch (snapTime.shutterSoundMode) {
                case 0: // Normal
                    snapTime.shutterSoundMode = 1;
                    // enableShutterSound exists only from API level 17; on older devices only the
                    // stored mode, icon and label change.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        snapTime.activeCamera.enableShutterSound(false);
                    snapTime.modeLabel = snapTime.getString(R.string.pref_SoundOff);
                    snapTime.soundButton.setBackgroundResource(R.drawable.sound_off);
                    break;
                case 1: // Off
                    snapTime.shutterSoundMode = 2;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        snapTime.activeCamera.enableShutterSound(false);
                    snapTime.modeLabel = snapTime.getString(R.string.pref_SoundVib);
                    snapTime.soundButton.setBackgroundResource(R.drawable.sound_vib);
                    break;
                case 2: // Vibrate
                    snapTime.shutterSoundMode = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        snapTime.activeCamera.enableShutterSound(true);
                    snapTime.modeLabel = snapTime.getString(R.string.pref_SoundOn);
                    snapTime.soundButton.setBackgroundResource(R.drawable.sound_on);
                    break;
            } // switch
            snapTime.showHelpText(snapTime.modeLabel, true);

            // Save current shutter sound mode.
            SharedPreferences preferences = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Written on every accepted tap; commit saves synchronously.
            editor.putInt("<SHUTTER_SOUND>", snapTime.shutterSoundMode);
            editor.commit();

        }

    }
}
