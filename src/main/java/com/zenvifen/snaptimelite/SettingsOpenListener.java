/*
 * Opens UserSettingActivity for a result when clicked, but only while no video is recording and no
 * self-timer is active; otherwise the click does nothing.
 */
package com.zenvifen.snaptimelite;

import android.content.Intent;
import android.view.View;

class SettingsOpenListener implements View.OnClickListener {

	final SnapTime snapTime;

	SettingsOpenListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		if (!snapTime.videoRecording && !snapTime.timerActive) {
			final Intent openSettings = new Intent(SnapTime.appContext, UserSettingActivity.class);
			snapTime.startActivityForResult(openSettings, snapTime.settingsRequestCode);
		} // if(!videoRecording && !timerActive)
	} // onClick()
} // SettingsOpenListener
