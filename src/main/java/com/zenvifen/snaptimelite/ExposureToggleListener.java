package com.zenvifen.snaptimelite;

import android.view.View;

/**
 * Toggles stampEnabled. When turning it on, it shows the current zoom or exposure value as help
 * text.
 */
class ExposureToggleListener implements View.OnClickListener {

	final SnapTime snapTime;

	ExposureToggleListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		snapTime.clearHelpText();
		snapTime.clearAllAnimations();
		snapTime.moreButton.startAnimation(snapTime.clickAnimation);
		if (snapTime.stampEnabled) {
			snapTime.stampEnabled = false;
		} // if(stampEnabled)
		else {
			snapTime.stampEnabled = true;
			if (snapTime.stampOn) {
				// Zoom is shown as "x" plus the level, so 3 gives "x3" and anything at or below 1
				// gives "x1".
				if (snapTime.zoomLevel > 1) {
					snapTime.modeLabel = "x" + String.format("%d",snapTime.zoomLevel);
				} // if(zoomLevel > 1)
				else {
					snapTime.modeLabel = "x1";
				} // else(zoomLevel <= 1)
			} // if(stampOn)
			else {
				// Both bounds together mean zoomIndex is 0. Other values get a sign, so 2 gives
				// "+2".
				if ((snapTime.zoomIndex >= 0) && (snapTime.zoomIndex <= 0)) {
					snapTime.modeLabel = "0";
				} // if((zoomIndex >= 0) && (zoomIndex <= 0))
				else {
					snapTime.modeLabel = String.format("%+d",snapTime.zoomIndex);
				} // else((zoomIndex < 0) || (zoomIndex > 0))
			} // else(!stampOn)
			snapTime.showHelpText(snapTime.modeLabel, false);
		} // else(!stampEnabled)
		// Runs in both directions, so turning off also updates the controls and the stamp.
		snapTime.setControlsVisible(snapTime.stampEnabled);
		snapTime.drawStampForMode(snapTime.captureMode, snapTime.stampEnabled);
	} // onClick()
} // ExposureToggleListener
