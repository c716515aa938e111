package com.zenvifen.snaptimelite;

import android.view.View;

/**
 * Puts the adjust wheel in zoom mode: sets wheelOnZoom, swaps both button images, restores the wheel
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
						snapTime.wheelOnZoom = true;
						snapTime.zoomButton.setBackgroundResource(R.drawable.zoom_on);
						snapTime.exposureButton.setBackgroundResource(R.drawable.exposure_off);

						// A zoomWheelPosition outside 0 to 1 leaves the wheel where it is.
						if ((snapTime.zoomWheelPosition >= 0.0f) && (snapTime.zoomWheelPosition <= 1.0f)) {
							snapTime.adjustWheel.setPosition(snapTime.zoomWheelPosition,true);
						} // if((zoomWheelPosition >= 0.0f) && (zoomWheelPosition <= 1.0f))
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
