/*
 * Cycles the back camera's flash through off, on, auto and red-eye on each tap of the flash
 * button. It applies the new mode to the open camera, updates the button icon and help text, and
 * stores the mode in the "USER_OPTION" preferences under "<CAMERA_FLASH>". All state lives on the
 * shared SnapTime activity. The handler reads hasFlash, backCamera, videoRecording and timerActive
 * to decide whether to act, and writes flashMode, modeLabel and the button background.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

class FlashClickListener implements View.OnClickListener {
    /**
     * Activity whose fields and views this listener reads and changes; set once in the constructor
     * and never replaced.
     */
    final SnapTime snapTime;

    FlashClickListener(SnapTime snapTime) {
        this.snapTime = snapTime;
    }

    @Override
    public void onClick(View view) {

        // The click animation runs on every tap, even when the flash cannot be changed below.
        snapTime.clearAllAnimations();
        snapTime.flashButton.startAnimation(snapTime.clickAnimation);

        // Flash changes happen only on a back camera that has a flash, with no recording or
        // countdown in progress; otherwise the tap only animates.
        if (snapTime.hasFlash && null != snapTime.activeCamera && snapTime.backCamera
                && !snapTime.videoRecording && !snapTime.timerActive && null != snapTime.activeCamera.getParameters()) {
            // Any exception inside, for example from a null supported-modes list, is caught and
            // ignored; the steps after the failing call, including the save, are then skipped.
            try {
                Camera.Parameters param = snapTime.activeCamera.getParameters();

                // flashMode holds 0 off, 1 on, 2 auto, 3 red-eye. Each case moves to the next mode
                // only when the camera lists it as supported; if not, flashMode, modeLabel and the
                // icon stay as they were, so the help text repeats the previous label. Any other
                // value falls to default and changes nothing.
                switch (snapTime.flashMode) {
                    case 0: // Flash off
                        if (param.getSupportedFlashModes()
                                .contains(Camera.Parameters.FLASH_MODE_ON)) {
                            param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            snapTime.activeCamera.setParameters(param);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOn);
                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_on);
                            snapTime.flashMode = 1;
                        }
                        break;
                    case 1: // Flash on
                        if (param.getSupportedFlashModes()
                                .contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            snapTime.activeCamera.setParameters(param);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashAuto);
                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_auto);
                            snapTime.flashMode = 2;
                        }
                        break;
                    // From auto the cycle goes to red-eye when offered, otherwise straight back to
                    // off, so a camera without red-eye cycles 0, 1, 2, 0.
                    case 2: // Flash auto
                        if (param.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                            param.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
                            snapTime.activeCamera.setParameters(param);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashEye);
                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_eye);
                            snapTime.flashMode = 3;
                        } else if (param.getSupportedFlashModes()
                                .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            snapTime.activeCamera.setParameters(param);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOff);
                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
                            snapTime.flashMode = 0;
                        }
                        break;
                    case 3: // Flash red eye
                        if (param.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            snapTime.activeCamera.setParameters(param);
                            snapTime.modeLabel = snapTime.getString(R.string.pref_FlashOff);
                            snapTime.flashButton.setBackgroundResource(R.drawable.flash_off);
                            snapTime.flashMode = 0;
                        }
                        break;
                    default:
                        break;

                } // switch
                // Runs after every case, so the label shown is whatever modeLabel now holds,
                // changed or not.
                snapTime.showHelpText(snapTime.modeLabel, true);

                // Save current flash mode.
                SharedPreferences preferences = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Saved even when the mode did not change; commit writes synchronously.
                editor.putInt("<CAMERA_FLASH>", snapTime.flashMode);
                editor.commit();

            } catch (NullPointerException e) {
            } catch (Exception e) {
            }

        } // if

    }
}
