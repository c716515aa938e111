/*
 * Cycles the back camera through three capture modes, one step per click of the focus mode button,
 * with SnapTime.focusMode holding the current one: 0 is continuous picture focus, 1 is auto focus
 * and 2 is HDR scene mode. Each step reads the camera parameters, picks the next mode the camera
 * supports and applies it with setParameters. It then updates focusMode, the button image,
 * modeLabel and the help text together. The resulting focusMode is saved as an int under
 * "<FOCUS_MODE>" in the private "USER_OPTION" preferences.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.View;

import java.util.List;

class FocusModeToggleListener implements View.OnClickListener {

	final SnapTime snapTime;

	FocusModeToggleListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	/**
	 * The click animation plays on every click, but the mode only changes when a camera is open,
	 * it is the back camera and no self-timer is running.
	 */
	public void onClick(final View v) {
		snapTime.clearAllAnimations();
		snapTime.focusModeButton.startAnimation(snapTime.clickAnimation);
		if ((snapTime.activeCamera != null) && snapTime.backCamera && !snapTime.timerActive) {
			final Camera.Parameters params = snapTime.activeCamera.getParameters();
			// getSupportedSceneModes returns null when the camera has no scene modes, so each
			// scene mode check below tests for null first.
			final List<String> supportedSettings = params.getSupportedSceneModes();
			try {
				switch (snapTime.focusMode) {
					// From HDR the next mode is continuous focus, with the scene mode set back to
					// auto first when supported. Without continuous focus it falls back to auto
					// mode, and with neither it stays on HDR.
					case 2: // currently HDR
						if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							if (supportedSettings != null) {
								if (supportedSettings.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
									params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
									snapTime.activeCamera.setParameters(params);
								}
							} // if(supportedSettings != null)
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							snapTime.activeCamera.setParameters(params);
							snapTime.focusMode = 0;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_Continuous);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // if(supportedFocusModes.contains(FOCUS_MODE_CONTINUOUS_PICTURE))
						else if ((supportedSettings != null) && supportedSettings.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
							params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
							snapTime.activeCamera.setParameters(params);
							snapTime.focusMode = 1;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.auto_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_Auto);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // else if (supportedSettings != null)
						break;
					// From auto the next mode is HDR; without HDR scene mode support it moves to
					// continuous focus, and with neither it stays on auto.
					case 1: // currently Auto
						if ((supportedSettings != null) && supportedSettings.contains(Camera.Parameters.SCENE_MODE_HDR)) {
							params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
							snapTime.activeCamera.setParameters(params);
							snapTime.focusMode = 2;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.hdr_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_HDR);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // if(supportedSettings.contains(SCENE_MODE_HDR))
						else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
							snapTime.activeCamera.setParameters(params);
							snapTime.focusMode = 0;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_Continuous);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // else if(supportedFocusModes.contains(FOCUS_MODE_CONTINUOUS_PICTURE))
						break;
					// From continuous the next mode is auto focus, and a running continuous focus
					// is cancelled before the switch. Without auto focus support it moves to HDR,
					// and with neither it stays on continuous.
					case 0: // currently Continuous
						if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
								snapTime.activeCamera.cancelAutoFocus();
							}
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							snapTime.activeCamera.setParameters(params);
							snapTime.focusMode = 1;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.auto_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_Auto);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // if(supportedFocusModes.contains(FOCUS_MODE_AUTO))
						else if ((supportedSettings != null) && supportedSettings.contains(Camera.Parameters.SCENE_MODE_HDR)) {
							params.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
							snapTime.activeCamera.setParameters(params);
							if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
								if (params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
									snapTime.activeCamera.cancelAutoFocus();
								}
								params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							} // if(supportedFocusModes.contains(FOCUS_MODE_AUTO))
							snapTime.focusMode = 2;
							snapTime.focusModeButton.setBackgroundResource(R.drawable.hdr_mode);
							snapTime.modeLabel = snapTime.getString(R.string.pref_HDR);
							snapTime.showHelpText(snapTime.modeLabel, true);
						} // else if(supportedSettings.contains(SCENE_MODE_HDR)
						break;
					default:
						break;
				} // switch (focusMode)
				// The mode is saved after the switch even when no branch changed it, so the stored
				// value matches focusMode.
				final SharedPreferences settings = snapTime.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = settings.edit();
				editor.putInt("<FOCUS_MODE>", snapTime.focusMode);
				editor.commit();
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			} // catch
		} // if(camera != null)
	} // onClick()
} // FocusModeToggleListener()
