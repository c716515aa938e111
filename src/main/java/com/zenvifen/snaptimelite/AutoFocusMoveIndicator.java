/*
 * Tints SnapTime's focus ring as the camera reports autofocus motion. It turns gray when the lens
 * starts moving and green once it stops, using colors from SnapTime's formatter.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;

class AutoFocusMoveIndicator implements Camera.AutoFocusMoveCallback {

	final SnapTime snapTime;

	AutoFocusMoveIndicator(SnapTime snapTime) {
		this.snapTime = snapTime;
	}
	public void onAutoFocusMoving(final boolean start, final Camera camera) {
		if(start) {
			snapTime.focusRing.setColorFilter(snapTime.formatter.grayColor);
		} else {
			snapTime.focusRing.setColorFilter(snapTime.formatter.greenColor);
		}
	} // onAutoFocusMoving
} // AutoFocusMoveIndicator
