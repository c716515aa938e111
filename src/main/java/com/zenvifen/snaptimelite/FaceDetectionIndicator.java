/*
 * Tints SnapTime's focus ring from face detection results: green when the camera reports at least
 * one face, and gray when the reported array is empty.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;

class FaceDetectionIndicator implements Camera.FaceDetectionListener {

	final SnapTime snapTime;

	FaceDetectionIndicator(SnapTime snapTime) {
		this.snapTime = snapTime;
	}
	public void onFaceDetection(final Camera.Face[] faces, final Camera camera) {
		if (faces.length > 0) {
			snapTime.focusRing.setColorFilter(snapTime.formatter.greenColor);
		} else {
			snapTime.focusRing.setColorFilter(snapTime.formatter.grayColor);
		}
	} // onFaceDetection()
} // FaceDetectionIndicator
