package com.zenvifen.snaptimelite;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.StandInDevice;
import device.StandInMediaStore;
import device.StandInSurfaceView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts SnapTime as the launcher does, on the stand-in device, with its surfaces created. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class CameraScreenBase {

    Application app;
    StandInMediaStore mediaStore;
    ActivityController<SnapTime> controller;
    SnapTime activity;

    @Before
    public void installDevice() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = StandInDevice.install();
        SnapTime.photoFile = null;
        SnapTime.videoFile = null;
    }

    SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    SharedPreferences userOptions() {
        return app.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    SnapTime launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    SnapTime launch(Intent intent) {
        intent.setClassName(app, SnapTime.class.getName());
        controller = Robolectric.buildActivity(SnapTime.class, intent).setup();
        activity = controller.get();
        idle();
        createSurfaces();
        return activity;
    }

    /** The host's part when the window shows: the preview and stamp surfaces are created. */
    void createSurfaces() {
        StandInSurfaceView.create(activity.findViewById(R.id.snap_preview));
        StandInSurfaceView.create(activity.findViewById(R.id.stamp_view));
        idle();
    }

    Camera camera() {
        return activity.activeCamera;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** The camera's answer to the autofocus that the app asked for. */
    void answerFocus(boolean success) {
        shadowOf(camera()).invokeAutoFocusCallback(success, camera());
        idle();
    }

    /** Shutter in photo mode, focus answered, until the photo is saved and the preview runs again. */
    void shoot() throws InterruptedException {
        java.io.File before = SnapTime.photoFile;
        click(R.id.camera_shutter_center);
        answerFocus(true);
        waitFor(() -> SnapTime.photoFile != before && shadowOf(camera()).isPreviewing());
        assertTrue(activity.thumbnail.getVisibility() == View.VISIBLE);
    }

    /** A fling as a finger makes it: down, a move and up within 20 ms. */
    void fling(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** The mode label that the screen shows, in portrait. */
    String modeText() {
        return activity.helpTextPortrait.getText().toString();
    }

    SurfaceView stampView() {
        return activity.findViewById(R.id.stamp_view);
    }
}
