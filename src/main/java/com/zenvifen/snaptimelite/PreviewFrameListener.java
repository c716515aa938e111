/*
 * Camera preview callback bound to a SnapTime; it tests each frame's data and SnapTime.photoDir
 * for null.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;

class PreviewFrameListener implements Camera.PreviewCallback {

	final SnapTime snapTime;

	PreviewFrameListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onPreviewFrame(final byte[] data, final Camera tempCamera) {
		if ((data != null) && (SnapTime.photoDir != null)) {
		}
	} // onPreviewFrame
} // PreviewFrameListener
