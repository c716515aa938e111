/*
 * Only onWheelChanged acts, and it does nothing without an open camera or for positions outside
 * [-1, 1]. It stores the position, converts it to a zoom level or an exposure index, applies that
 * to the camera and shows the value as help text.
 */
package com.zenvifen.snaptimelite;

import com.zenvifen.wheel.widget.Wheel;
import com.zenvifen.wheel.widget.WheelListener;

/**
 * Maps the wheel position, expected in [-1, 1], to camera zoom while wheelOnZoom is set, and to
 * exposure compensation otherwise.
 */
class WheelZoomListener implements WheelListener {

    final SnapTime activity;

    WheelZoomListener(final SnapTime activity) {
        this.activity = activity;
    }

    @Override
    public void onWheelStart(final Wheel wheel, float position, int oldTick) {
    }

    @Override
    public void onWheelChanged(final Wheel wheel, float position, int oldTick) {

        if (activity.activeCamera == null) {
            return;
        }

        if (position < -1 || position > 1)
            return;

        if (activity.wheelOnZoom) {

            // Zoom has no negative side, so a negative position snaps the wheel back to 0 and is
            // treated as 0.
            if (position < 0) {
                activity.adjustWheel.setPosition(0, true);  // move to zero
                position = 0;
            }

            // A negative maxZoom marks zoom as unsupported, and only the label changes.
            if (activity.maxZoom < 0) {
                activity.modeLabel = activity.getString(R.string.pref_Zoom) + " : " + activity.getString(R.string.not_support);
            } else {

                activity.zoomWheelPosition = position;
                // The mapping is linear: with maxZoom = 30, position 0.5 gives z = 15, shown as
                // x15; z is clamped to maxZoom.
                int z = Math.round(position * activity.maxZoom);

                if (z > activity.maxZoom)
                    activity.zoomLevel = activity.maxZoom;
                else {
                    activity.zoomLevel = z;
                }

                activity.setZoom(activity.activeCamera, activity.zoomLevel);
                if (activity.zoomLevel > 0)
                    activity.modeLabel = "x" + String.format("%d", activity.zoomLevel);
                else
                    activity.modeLabel = "x1";
            }
            activity.showHelpText(activity.modeLabel, false);

        } else {

            // Without AE lock support the exposure wheel is ignored.
            if (!activity.aeLockSupported)
                return;

            activity.exposureWheelPosition = position;
            if (position < 0) {
                // Each side scales to its own limit. With minExposure = -12 and position -0.5, -12
                // * -1 * -0.5 = -6 gives index -6; with maxExposure = 12 and position 0.25 the
                // index is 3.
                activity.exposureIndex = Math.round(activity.minExposure * -1.0f * position);
            } else if (position > 0) {
                activity.exposureIndex = Math.round(activity.maxExposure * position);
            } else {
                activity.exposureIndex = 0;
            }
            activity.setExposureCompensation(activity.activeCamera, activity.exposureIndex);

            if (activity.exposureIndex < 0 || activity.exposureIndex > 0) {
                // %+d always shows the sign, as in +3 or -6.
                activity.modeLabel = String.format("%+d", activity.exposureIndex);
            } else {
                activity.modeLabel = "0";
            }

            activity.showHelpText(activity.modeLabel, false);
        }
    }

    @Override
    public void onWheelStop(final Wheel wheel, float position, int oldTick) {
    }
}
