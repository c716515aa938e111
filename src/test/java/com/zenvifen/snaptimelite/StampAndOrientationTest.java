/*
 * Reads the pixels the camera screen draws into its stamp surface, and the saved photos. It checks
 * the date and time stamp, the square-mode bars, formats and opacity taken from settings, stamp
 * fonts, rotation driven by the accelerometer, and front-camera unmirroring. The helpers read
 * StandInSurfaceView's frame: textPixels counts white text in the bottom-right corner, and
 * backingAlpha finds the backing box's alpha in the bottom row.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import device.StandInSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StampAndOrientationTest extends CameraScreenBase {

    private Bitmap stampFrame() {
        return StandInSurfaceView.frame(stampView());
    }

    /** Opaque white pixels of the stamp text in the bottom-right corner, where portrait draws it. */
    private int textPixels() {
        Bitmap frame = stampFrame();
        int count = 0;
        // The region runs from x 180 to 359 and y 615 to 639, a 180 x 25 strip in the corner of
        // the 360 x 640 frame.
        for (int x = 180; x < 360; x++) {
            for (int y = 615; y < 640; y++) {
                // Only fully opaque white counts, so the backing box and any blended edge pixels
                // are left out.
                count += frame.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }

    /** The highest alpha in the bottom row, below the text, where only the backing box reaches. */
    private int backingAlpha() {
        int alpha = 0;
        for (int x = 0; x < 360; x++) {
            alpha = Math.max(alpha, Color.alpha(stampFrame().getPixel(x, 639)));
        }
        return alpha;
    }

    @Test
    public void stampShowsDateAndTimeAndHidesWithMore() {
        launch();
        // The default stamp is a year-first date with a 12-hour time.
        assertTrue(activity.stampText.matches("\\d{4}-\\d\\d-\\d\\d \\d{1,2}:\\d\\d [AP]M"));
        assertTrue(textPixels() > 20);
        // The top-left pixel lies outside the stamp, so it stays transparent.
        assertEquals(Color.TRANSPARENT, stampFrame().getPixel(10, 10));
        click(R.id.more);
        assertEquals(0, textPixels());
    }

    @Test
    public void squareModeDrawsBars() {
        launch();
        click(R.id.camera_modeP2);
        // Points near the top and bottom edges fall in the black bars, while the middle stays
        // clear for the square view.
        assertEquals(Color.BLACK, stampFrame().getPixel(10, 10));
        assertEquals(Color.BLACK, stampFrame().getPixel(10, 630));
        assertEquals(Color.TRANSPARENT, stampFrame().getPixel(10, 320));
    }

    @Test
    public void timeTickRedrawsTheStamp() {
        launch();
        // The frame is wiped first, so only a redraw can bring the text back.
        stampFrame().eraseColor(Color.TRANSPARENT);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(textPixels() > 20);
    }

    @Test
    public void dateAndTimeFormatsAndOpacityComeFromSettings() {
        settings().edit().putString("prefDateFormat", "3").putString("prefTimeFormat", "4")
                .putInt("prefStampTransparency", 50).commit();
        launch();
        assertTrue(activity.stampText.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // A setting of 50 gives a box alpha of 127, half of 255 rounded down.
        assertEquals(127, backingAlpha());
    }

    @Test
    public void stampFontsLoadFromAssets() {
        launch();
        for (int font = 2; font <= 5; font++) {
            controller.pause();
            // Each font index is written while paused so that resume loads it, and each of fonts 2
            // to 5 must give a typeface other than the default.
            userOptions().edit().putInt("<STAMP_FONT>", font).commit();
            controller.resume();
            assertFalse(android.graphics.Typeface.DEFAULT.equals(activity.stampTypeface));
        }
    }

    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sends one accelerometer reading with gravity split between x and y, at a fixed
        // timestamp.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { x, y, 0 }).setTimestamp(1).build());
        idle();
    }

    @Test
    public void landscapeTurnsControlsAndSavedPhoto() throws Exception {
        launch();
        // Gravity along negative x reads as a landscape hold.
        tilt(-9.8f, 0);
        assertEquals(270, activity.displayRotation);
        assertFalse(activity.isPortrait);
        assertEquals(180, activity.cameraOrientationHint);
        assertEquals(270f, activity.findViewById(R.id.btn_switch).getRotation(), 0);
        assertEquals(View.VISIBLE, activity.helpLayoutLandscape.getVisibility());
        shoot();
        Bitmap saved = BitmapFactory.decodeFile(SnapTime.photoFile.getPath());
        // In landscape the 1920 x 1080 picture is not turned, so it is saved 1920 wide.
        assertEquals(1920, saved.getWidth());
        // Gravity along positive y brings portrait back.
        tilt(0, 9.8f);
        assertEquals(0, activity.displayRotation);
        assertTrue(activity.isPortrait);
    }

    private static boolean sunAt(Bitmap photo, int x, int y) {
        int pixel = photo.getPixel(x, y);
        // Strong red and green with little blue marks the yellow sun in the test frame.
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 120;
    }

    @Test
    public void frontUnmirrorFlipsFrontPhotos() throws Exception {
        launch();
        click(R.id.btn_switch);
        shoot();
        // The camera's 1280x720 frame has the sun at (160, 120); portrait turns it to 720x1280.
        Bitmap unmirrored = BitmapFactory.decodeFile(SnapTime.photoFile.getPath());
        assertEquals(720, unmirrored.getWidth());
        // The two checked x positions, 600 and 120, add up to the 720 width, so they mirror each
        // other across the vertical centre.
        assertTrue(sunAt(unmirrored, 600, 1120));
        controller.pause();
        // With unmirroring off, the photo keeps the camera's mirrored view.
        settings().edit().putBoolean("prefFrontUnmirror", false).commit();
        controller.resume();
        idle();
        shoot();
        Bitmap mirrored = BitmapFactory.decodeFile(SnapTime.photoFile.getPath());
        assertTrue(sunAt(mirrored, 120, 1120));
    }
}
