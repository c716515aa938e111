/*
 * Checks camera rules that SnapTime applies. These cover the picture and preview sizes it picks
 * for the screen shape or a stored choice, the orientation hint for each facing and the centred
 * square crop. They also cover how the focus button skips modes the camera lacks, limits on the
 * adjust wheel, and what happens when no camera of the wanted facing exists. Each test launches
 * the activity through CameraScreenBase and reads the parameters left on the camera.
 */
package com.zenvifen.snaptimelite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CameraRulesTest extends CameraScreenBase {

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    public void fourByThreeScreenPicksFourByThreeSizes() {
        // 360 by 480 dp is 4:3, so both sizes are expected at 4:3, 1600x1200 and 1440x1080.
        launch();
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(1600, parameters.getPictureSize().width);
        assertEquals(1200, parameters.getPictureSize().height);
        assertEquals(1440, parameters.getPreviewSize().width);
        assertEquals(1080, parameters.getPreviewSize().height);
    }

    @Test
    @Config(qualifiers = "w360dp-h360dp")
    public void unmatchedScreenFallsBackToFirstSizes() {
        // A square screen matches no size ratio, and the first listed width, 1920, is expected for
        // both picture and preview.
        launch();
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(1920, parameters.getPictureSize().width);
        assertEquals(1920, parameters.getPreviewSize().width);
    }

    @Test
    public void storedPictureSizeIsKept() {
        // The size is stored before launch so the activity reads it while it configures the
        // camera.
        userOptions().edit().putInt("<PHOTO_SIZE_WIDTH>", 1280).putInt("<PHOTO_SIZE_HEIGHT>", 960).commit();
        launch();
        assertEquals(960, camera().getParameters().getPictureSize().height);
        // The preview keeps the screen's 16:9 and takes the height nearest the photo's 960.
        assertEquals(1080, camera().getParameters().getPreviewSize().height);
    }

    @Test
    public void orientationHintForBackAndFrontCameras() {
        launch();
        // Each row is a rotation followed by the expected back and front hints; the rows fit (90 -
        // r) mod 360 for back and (270 + r) mod 360 for front, so 180 gives 270 and 90.
        int[][] expected = { { 0, 90, 270 }, { 90, 0, 0 }, { 180, 270, 90 }, { 270, 180, 180 } };
        for (int[] row : expected) {
            assertEquals(row[1], activity.computeRotation(row[0], true));
            assertEquals(row[2], activity.computeRotation(row[0], false));
        }
    }

    @Test
    public void squareCropTakesTheCentre() {
        launch();
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // A 400x300 image loses 50 px at each side, so the marked pixel at (50, 0) must land at
        // the square's (0, 0).
        wide.setPixel(50, 0, Color.BLUE);
        Bitmap square = activity.cropSquare(wide);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(Color.BLUE, square.getPixel(0, 0));
        Bitmap tall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The tall case is the same turned on its side: 50 px come off the top, so (0, 50) moves
        // to (0, 0).
        tall.setPixel(0, 50, Color.BLUE);
        square = activity.cropSquare(tall);
        assertEquals(300, square.getHeight());
        assertEquals(Color.BLUE, square.getPixel(0, 0));
    }

    @Test
    public void focusCycleSkipsUnsupportedAutoFocus() {
        launch();
        Camera.Parameters parameters = camera().getParameters();
        // Only continuous modes are offered, so from 0 the button is expected to skip auto focus
        // (1) and land on HDR (2).
        parameters.set("focus-mode-values", "continuous-picture,continuous-video");
        camera().setParameters(parameters);
        click(R.id.focusMode);
        assertEquals(2, activity.focusMode);
        assertEquals("hdr", camera().getParameters().getSceneMode());
        click(R.id.focusMode);
        assertEquals(0, activity.focusMode);
        parameters = camera().getParameters();
        // HDR is now missing as well, so from 1 the cycle is expected to reach continuous and set
        // continuous picture focus on the camera.
        parameters.set("scene-mode-values", "auto");
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera().setParameters(parameters);
        activity.focusMode = 1;
        click(R.id.focusMode);
        assertEquals(0, activity.focusMode);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
    }

    @Test
    public void zoomIgnoresTheLeftHalfAndExposureNeedsAeLock() {
        launch();
        click(R.id.more);
        click(R.id.zoom);
        // A negative wheel position on zoom is expected to leave both the zoom and the stored
        // wheel position at 0.
        new WheelZoomListener(activity).onWheelChanged(activity.adjustWheel, -0.4f, 0);
        assertEquals(0, camera().getParameters().getZoom());
        assertEquals(0.0f, activity.zoomWheelPosition, 0);
        // Without AE lock support, the exposure button is expected to leave the wheel on zoom.
        activity.aeLockSupported = false;
        click(R.id.exposure);
        assertTrue(activity.wheelOnZoom);
    }

    @Test
    public void withoutACameraOfTheFacingTheSurfaceAndModeIconsLeaveItClosed() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Only a front camera is listed, so launch is expected to open no camera; the mode icons
        // must still change the mode and label without opening one.
        ShadowCamera.addCameraInfo(0, front);
        launch();
        assertNull(camera());
        click(R.id.camera_modeP0);
        click(R.id.camera_modeP1);
        assertEquals(1, activity.captureMode);
        assertEquals("Photo", modeText());
        assertNull(camera());
    }
}
