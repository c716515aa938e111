/*
 * Drives SnapTime's on-screen controls with clicks, flings and wheel drags, then checks the camera
 * parameters, stored options and labels each action leaves. It covers mode changes, camera
 * switching, the flash, sound, effect and focus buttons, the More panel, the adjust wheel, the
 * focus ring and the settings button. Each test starts from launch() in CameraScreenBase and reads
 * either the mode label through modeText() or the wheel's label through adjustText().
 */
package com.zenvifen.snaptimelite;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvifen.wheel.widget.Wheel;
import com.zenvifen.wheel.widget.WheelListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends CameraScreenBase {

    private String adjustText() {
        // The label beside the adjust wheel, which shows the zoom or exposure value.
        return ((android.widget.TextView) activity.findViewById(R.id.txtAdjustP)).getText().toString();
    }

    @Test
    public void modeIconsAndFlingsChangeTheMode() {
        launch();
        // Video mode is expected to set continuous video focus, and photo mode continuous picture
        // focus.
        click(R.id.camera_modeP0);
        assertEquals(0, activity.captureMode);
        assertEquals("Video", modeText());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera().getParameters().getFocusMode());
        click(R.id.camera_modeP1);
        assertEquals(1, activity.captureMode);
        assertEquals("Photo", modeText());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
        // A right-to-left fling across the middle raises the mode by one and a left-to-right fling
        // lowers it, so 1 goes to 2 (Square), then back to 1 and then 0.
        fling(300, 320, 100, 320);
        assertEquals(2, activity.captureMode);
        assertEquals("Square", modeText());
        fling(100, 320, 300, 320);
        assertEquals(1, activity.captureMode);
        fling(100, 320, 300, 320);
        assertEquals(0, activity.captureMode);
        assertEquals("Video", modeText());
        // The same right-to-left fling near the top, at y 60, is expected to leave the mode at 0.
        fling(300, 60, 100, 60);
        assertEquals(0, activity.captureMode);
    }

    @Test
    public void switchButtonAndFlingChangeCameraWithItsOwnSizes() {
        launch();
        // The front camera is id 1 and keeps its own stored size under the front key, here 1280
        // wide with a picture height of 720; its hint is 270 and face detection is on.
        click(R.id.btn_switch);
        assertFalse(activity.backCamera);
        assertEquals(1, activity.cameraId);
        assertEquals(1280, userOptions().getInt("<FRONT_PHOTO_SIZE_WIDTH>", 0));
        assertEquals(720, camera().getParameters().getPictureSize().height);
        assertEquals(270, activity.cameraOrientationHint);
        assertTrue(activity.faceDetectionOn);
        // An upward vertical fling is expected to switch back to the rear camera and its 1920-wide
        // size.
        fling(180, 400, 180, 200);
        assertTrue(activity.backCamera);
        assertEquals(1920, camera().getParameters().getPictureSize().width);
    }

    @Test
    public void oneCameraToasts() {
        // With a single camera listed, the switch button keeps the rear camera and shows the
        // onecamera toast.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        launch();
        click(R.id.btn_switch);
        assertTrue(activity.backCamera);
        assertEquals(app.getString(R.string.onecamera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonCyclesAndSaves() {
        launch();
        List<String> modes = new ArrayList<>();
        // Starting from off, four clicks step through on, auto, red-eye and back to off.
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_flash);
            modes.add(camera().getParameters().getFlashMode());
        }
        assertEquals(List.of("on", "auto", "red-eye", "off"), modes);
        click(R.id.btn_flash);
        // A fifth click lands on on again, which is stored as index 1 and labelled Flash on.
        assertEquals(1, userOptions().getInt("<CAMERA_FLASH>", 0));
        assertEquals("Flash on", modeText());
    }

    @Test
    public void flashSkipsRedEyeWhereUnsupportedAndIgnoresFrontCamera() {
        launch();
        Camera.Parameters parameters = camera().getParameters();
        // The supported list has no red-eye, so three clicks go to on, then auto, then straight to
        // off.
        parameters.set("flash-mode-values", "off,on,auto,torch");
        camera().setParameters(parameters);
        click(R.id.btn_flash);
        click(R.id.btn_flash);
        click(R.id.btn_flash);
        assertEquals("off", camera().getParameters().getFlashMode());
        click(R.id.btn_switch);
        // On the front camera, the flash button is expected to leave flashMode at 0.
        click(R.id.btn_flash);
        assertEquals(0, activity.flashMode);
    }

    @Test
    public void soundButtonCyclesAndSaves() {
        launch();
        // From 0 the sound mode goes to 1 (camera shutter sound disabled), then 2 (vibrate, stored
        // as 2), then back to 0 with the shutter sound enabled.
        click(R.id.btn_sound);
        assertEquals("Shutter sound off", modeText());
        assertFalse(shadowOf(camera()).isShutterSoundEnabled());
        click(R.id.btn_sound);
        assertEquals("Vibrate", modeText());
        assertEquals(2, userOptions().getInt("<SHUTTER_SOUND>", 0));
        click(R.id.btn_sound);
        assertEquals("Shutter sound on", modeText());
        assertTrue(shadowOf(camera()).isShutterSoundEnabled());
    }

    @Test
    public void effectButtonCyclesAndReportsUnsupported() {
        launch();
        // Effects cycle none, mono, sepia and back to none.
        click(R.id.btn_effect);
        assertEquals("mono", camera().getParameters().getColorEffect());
        assertEquals("Mono", modeText());
        click(R.id.btn_effect);
        assertEquals("sepia", camera().getParameters().getColorEffect());
        click(R.id.btn_effect);
        assertEquals("none", camera().getParameters().getColorEffect());
        assertEquals("No effect", modeText());
        click(R.id.btn_switch);
        // On the front camera, mono is expected to be reported as unsupported, and the preview
        // must still be running afterwards.
        click(R.id.btn_effect);
        assertEquals("Mono : not supported", modeText());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void focusModeButtonCyclesContinuousAutoHdrAndSaves() {
        launch();
        // Focus modes cycle 0 continuous, 1 auto and 2 HDR; HDR sets the hdr scene and stores 2,
        // and returning to 0 restores the auto scene and continuous picture focus.
        click(R.id.focusMode);
        assertEquals("Auto focus", modeText());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
        click(R.id.focusMode);
        assertEquals("HDR", modeText());
        assertEquals("hdr", camera().getParameters().getSceneMode());
        assertEquals(2, userOptions().getInt("<FOCUS_MODE>", 0));
        click(R.id.focusMode);
        assertEquals("Continuous focus", modeText());
        assertEquals("auto", camera().getParameters().getSceneMode());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
        click(R.id.btn_switch);
        // On the front camera, the button is expected to leave focusMode at 0.
        click(R.id.focusMode);
        assertEquals(0, activity.focusMode);
    }

    @Test
    public void moreButtonShowsPanelAndHidesStamp() {
        launch();
        click(R.id.more);
        assertTrue(activity.moreControlsShown);
        // The panel is expected to show settings, exit, the wheel, the adjust controls and the
        // bottom box, with the label x1 because zoom starts at or below 1.
        for (int id : new int[] { R.id.btn_settings, R.id.btn_exit, R.id.adjustwheel, R.id.adjustcontrol, R.id.bottomBox }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("x1", adjustText());
        click(R.id.more);
        // Closing the panel hides the bottom box and shows the shutter again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottomBox).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_shutter_center).getVisibility());
    }

    /**
     * Presses at the wheel's centre, moves once by dx and lifts at that point, 10 ms apart, so the
     * wheel sees a single move of dx.
     */
    private void drag(Wheel wheel, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 10, 0));
        idle();
    }

    @Test
    public void wheelDragSetsZoomAndExposure() {
        launch();
        click(R.id.more);
        click(R.id.zoom);
        Wheel wheel = activity.adjustWheel;
        // A quarter-width drag moves the position by 2 * (w / 4) / w = 0.5, which is expected to
        // give zoom 15.
        drag(wheel, wheel.getWidth() / 4f);
        assertEquals(15, camera().getParameters().getZoom());
        assertEquals("x15", adjustText());
        click(R.id.exposure);
        // On exposure, the opposite drag leaves the position at -0.5, which is expected to give
        // compensation -6.
        drag(wheel, -wheel.getWidth() / 4f);
        assertEquals(-6, camera().getParameters().getExposureCompensation());
        assertEquals("-6", adjustText());
        // Going back to zoom is expected to show the zoom kept from before, x15.
        click(R.id.zoom);
        assertEquals("x15", adjustText());
    }

    @Test
    public void wheelMovesEasedToASetPosition() {
        launch();
        click(R.id.more);
        Wheel wheel = activity.adjustWheel;
        List<Float> starts = new ArrayList<>();
        // The replacement listener only records the position at each press, so nothing else reacts
        // to these drags.
        wheel.setOnScrollListener(new WheelListener() {
            public void onWheelStart(Wheel w, float position, int oldTick) {
                starts.add(position);
            }
            public void onWheelChanged(Wheel w, float position, int oldTick) {
            }
            public void onWheelStop(Wheel w, float position, int oldTick) {
            }
        });
        wheel.setPosition(1.0f, true);
        // 300 ms lets the animation to 1 finish, and a 0 px drag then only reports the position.
        idleFor(300);
        drag(wheel, 0);
        // -2 is clamped to -1 and applied at once, without animation.
        wheel.setPosition(-2.0f, false);
        drag(wheel, 0);
        assertEquals(List.of(1.0f, -1.0f), starts);
    }

    @Test
    public void focusRingFollowsFocusMovesAndFaces() {
        launch();
        // The move callback and face listener are read from the camera's private fields so the
        // test can call them as the camera would.
        Camera.AutoFocusMoveCallback moves = ReflectionHelpers.getField(camera(), "mAutoFocusMoveCallback");
        // A moving focus is expected to give the ring the first filter, and a settled focus the
        // second.
        moves.onAutoFocusMoving(true, camera());
        assertEquals(new PorterDuffColorFilter(0xFFEEEEEE, PorterDuff.Mode.SRC_ATOP), activity.focusRing.getColorFilter());
        moves.onAutoFocusMoving(false, camera());
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_ATOP), activity.focusRing.getColorFilter());
        click(R.id.btn_switch);
        Camera.FaceDetectionListener faces = ReflectionHelpers.getField(camera(), "mFaceListener");
        // On the front camera, one detected face is expected to give the settled filter and an
        // empty array the moving one.
        faces.onFaceDetection(new Camera.Face[] { new Camera.Face() }, camera());
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_ATOP), activity.focusRing.getColorFilter());
        faces.onFaceDetection(new Camera.Face[0], camera());
        assertEquals(new PorterDuffColorFilter(0xFFEEEEEE, PorterDuff.Mode.SRC_ATOP), activity.focusRing.getColorFilter());
    }

    @Test
    public void settingsButtonOpensSettingsButNotDuringCountdown() {
        launch();
        click(R.id.more);
        // Settings opens UserSettingActivity; once the timer is set and the shutter has started a
        // countdown, the button is expected to open nothing.
        click(R.id.btn_settings);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), opened.getComponent().getClassName());
        click(R.id.btn_timer);
        click(R.id.camera_shutter_center);
        click(R.id.btn_settings);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
