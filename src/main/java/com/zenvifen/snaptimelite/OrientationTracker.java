/*
 * Maps orientation sensor angles to a display rotation of 0, 90, 180 or 270. When the rotation
 * changes, it updates SnapTime's displayRotation, camera orientation hint and isPortrait, then
 * rotates the controls and redraws the stamp.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationTracker extends OrientationEventListener {

	final SnapTime snapTime;

	/**
	 * The last rotation chosen, kept between callbacks so that angles in the gaps between bands
	 * leave it unchanged.
	 */
	private int orientation = 0;

	OrientationTracker(SnapTime snapTime, Context context, int rate) {
		super(context, rate);
		this.snapTime = snapTime;
	}
	@Override
	public void onOrientationChanged(int angle) {
		// ORIENTATION_UNKNOWN is sent when the device lies near flat; the last orientation is kept.
		if (angle != ORIENTATION_UNKNOWN) {
			// Angles below 35 or above 325 snap back to 0. Elsewhere only the bands 146 to 214, 56
			// to 124 and 236 to 304 change the value: angle 100 gives 270, and angle 130 after 270
			// stays 270.
			if (((angle >= 35) && (angle <= 325)) || (orientation == 0)) {
				if ((angle > 145) && (angle < 215) && (orientation != 180)) {
					orientation = 180;
				}
				else if ((angle > 55) && (angle < 125) && (orientation != 270)) { // device rotated to landscape
					orientation = 270;
				}
				else if ((angle > 235) && (angle < 305) && (orientation != 90)) { // reverse landscape
					orientation = 90;
				}
			} // if
			else {
				orientation = 0;
			}
			if (orientation != snapTime.displayRotation) {
				snapTime.displayRotation = orientation;
				snapTime.cameraOrientationHint = snapTime.computeRotation(snapTime.displayRotation, snapTime.backCamera);
				if ((snapTime.displayRotation == 0) || (snapTime.displayRotation == 180)) {
					snapTime.isPortrait = true;
				} else {
					snapTime.isPortrait = false;
				}
				snapTime.rotateControls();
				snapTime.drawStampForMode(snapTime.captureMode, snapTime.moreControlsShown);
			} // if(orientation != snapTime.displayRotation)
		} // if(angle != ORIENTATION_UNKNOWN)
	} // onOrientationChanged
} // OrientationTracker
