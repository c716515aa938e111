package com.zenvifen.snaptimelite;

import android.view.View;

/**
 * Puts the adjust wheel in zoom mode: sets stampOn, swaps both button images, restores the wheel
 * position and shows the zoom level.
 */
class ZoomOnListener implements View.OnClickListener {

	final SnapTime snapTime;

	ZoomOnListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		snapTime.clearAllAnimations();
		snapTime.zoomButton.startAnimation(snapTime.clickAnimation);
		if (snapTime.activeCamera != null) {
			// Any exception ends the click silently, after whatever state was already changed.
			try {
				try {
					// A maxZoom of 0 still passes this check.
					if (snapTime.maxZoom >= 0) {
						snapTime.stampOn = true;
						snapTime.zoomButton.setBackgroundResource(R.drawable.zoom_on);
						snapTime.exposureButton.setBackgroundResource(R.drawable.exposure_off);

						// A zoomBase outside 0 to 1 leaves the wheel where it is.
						if ((snapTime.zoomBase >= 0.0f) && (snapTime.zoomBase <= 1.0f)) {
							snapTime.adjustWheel.setPosition(snapTime.zoomBase,true);
						} // if((zoomBase >= 0.0f) && (zoomBase <= 1.0f))
						if (snapTime.zoomLevel > 1) {
							snapTime.modeLabel = "x" + String.format("%d", snapTime.zoomLevel);
						} // if(zoomLevel > 1)
						else {
							snapTime.modeLabel = "x1";
						} // else(zoomLevel <= 1)
						snapTime.showHelpText(snapTime.modeLabel, false);
					} // if(maxZoom >= 0)
				} catch (NullPointerException npe) {
				} // catch
			} catch (Exception e) {
			} // catch
		} // if(camera != null)
	} // onClick()
} // ZoomOnListener()
