package com.zenvifen.snaptimelite;

import android.view.View;

/**
 * Toggles moreControlsShown, the adjust panel under the More button. When turning it on, it shows
 * the current zoom or exposure value as help text.
 */
class MoreControlsToggleListener implements View.OnClickListener {

	final SnapTime snapTime;

	MoreControlsToggleListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		snapTime.clearHelpText();
		snapTime.clearAllAnimations();
		snapTime.moreButton.startAnimation(snapTime.clickAnimation);
		if (snapTime.moreControlsShown) {
			snapTime.moreControlsShown = false;
		} // if(moreControlsShown)
		else {
			snapTime.moreControlsShown = true;
			if (snapTime.wheelOnZoom) {
				// Zoom is shown as "x" plus the level, so 3 gives "x3" and anything at or below 1
				// gives "x1".
				if (snapTime.zoomLevel > 1) {
					snapTime.modeLabel = "x" + String.format("%d",snapTime.zoomLevel);
				} // if(zoomLevel > 1)
				else {
					snapTime.modeLabel = "x1";
				} // else(zoomLevel <= 1)
			} // if(wheelOnZoom)
			else {
				// Both bounds together mean exposureIndex is 0. Other values get a sign, so 2 gives
				// "+2".
				if ((snapTime.exposureIndex >= 0) && (snapTime.exposureIndex <= 0)) {
					snapTime.modeLabel = "0";
				} // if((exposureIndex >= 0) && (exposureIndex <= 0))
				else {
					snapTime.modeLabel = String.format("%+d",snapTime.exposureIndex);
				} // else((exposureIndex < 0) || (exposureIndex > 0))
			} // else(!wheelOnZoom)
			snapTime.showHelpText(snapTime.modeLabel, false);
		} // else(!moreControlsShown)
		// Runs in both directions, so turning off also updates the controls and the stamp.
		snapTime.setControlsVisible(snapTime.moreControlsShown);
		snapTime.drawStampForMode(snapTime.captureMode, snapTime.moreControlsShown);
	} // onClick()
} // MoreControlsToggleListener
