/*
 * Gives takePicture a non-null shutter callback whose onShutter does no work.
 */
package com.zenvifen.snaptimelite;

import android.hardware.Camera;

class EmptyShutterCallback implements Camera.ShutterCallback {
    final SnapTime activity;

    EmptyShutterCallback(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onShutter()
    {
    }
}
