package com.zenvifen.snaptimelite;

import android.view.View;

/**
 * Puts the adjust wheel in exposure mode, only when auto-exposure lock is supported, and shows the
 * exposure position.
 */
class ZoomOffListener implements View.OnClickListener {

	final SnapTime snapTime;

	ZoomOffListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		snapTime.clearAllAnimations();
		snapTime.exposureButton.startAnimation(snapTime.clickAnimation);
		if (snapTime.activeCamera != null) {
			// Any exception ends the click silently, after whatever state was already changed.
			try {
				try {
					if (snapTime.aeLockSupported) {
						snapTime.wheelOnZoom = false;
						snapTime.zoomButton.setBackgroundResource(R.drawable.zoom_off);
						snapTime.exposureButton.setBackgroundResource(R.drawable.exposure_on);

						// Exposure accepts -1 to 1 for the wheel, unlike zoom's 0 to 1. Outside
						// that range the wheel and label stay unchanged.
						if ((snapTime.exposureWheelPosition >= -1.0f) && (snapTime.exposureWheelPosition <= 1.0f)) {
								snapTime.adjustWheel.setPosition(snapTime.exposureWheelPosition,true);
								// Both bounds together mean exposureIndex is 0, shown as "0". Other
								// values get a sign, such as "+2".
								if ((snapTime.exposureIndex >= 0) && (snapTime.exposureIndex <= 0)) {
									snapTime.modeLabel = "0";
								} // if((exposureIndex >= 0) && (exposureIndex <= 0))
								else {
									snapTime.modeLabel = String.format("%+d", snapTime.exposureIndex);
								} // else
							snapTime.showHelpText(snapTime.modeLabel, false);
						} //if((exposureWheelPosition >= -1.0f) && (exposureWheelPosition <= 1.0f))
					} // if(aeLockSupported)
				} catch (NullPointerException npe) {
				} // catch
			} catch (Exception e) {
			} // catch
		} // if(camera != null)
	} // onClick()
} // ZoomOffListener()
