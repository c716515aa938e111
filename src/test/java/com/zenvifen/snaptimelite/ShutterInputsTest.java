/*
 * Covers the camera screen's shot triggers: the self-timer button and its countdown with beeps and
 * an optional blinking torch, the volume keys, and touch-to-focus. Most tests launch the screen,
 * act, move the looper clock with idleFor, then read activity fields and the shadow camera's
 * autofocus flag. answerFocus delivers the result of a requested focus; on success the shot is
 * taken and saved.
 */
package com.zenvifen.snaptimelite;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShutterInputsTest extends CameraScreenBase {

    @Test
    public void timerButtonCyclesItsSecondsAndLongPressTurnsItOff() {
        launch();
        List<String> labels = new ArrayList<>();
        // Each click steps to the next length, and the mode text reports it.
        for (int i = 0; i < 6; i++) {
            click(R.id.btn_timer);
            labels.add(modeText());
        }
        assertEquals(List.of("Self-timer 2 s", "Self-timer 5 s", "Self-timer 10 s", "Self-timer 20 s",
                "Self-timer 30 s", "Self-timer off"), labels);
        // A seventh click wraps back to 2 seconds, which the count text shows before any shot.
        click(R.id.btn_timer);
        assertEquals("2", activity.timerCountText.getText().toString());
        // The long click is consumed and resets the timer, whatever length was chosen.
        assertTrue(activity.findViewById(R.id.btn_timer).performLongClick());
        assertEquals(0, activity.timerSeconds);
        assertEquals(View.INVISIBLE, activity.timerCountText.getVisibility());
        assertEquals("Self-timer off", modeText());
    }

    @Test
    public void selfTimerCountsDownWithBeepsThenShoots() throws Exception {
        launch();
        click(R.id.btn_timer);
        click(R.id.camera_shutter_center);
        TextView count = activity.timerCountText;
        assertEquals("2", count.getText().toString());
        MediaPlayer beep = activity.shutterPlayer;
        // The first beep may be playing or already finished, so either state is accepted.
        assertTrue(List.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
                .contains(shadowOf(beep).getState()));
        // No focus is requested while the count runs.
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        idleFor(1000);
        assertEquals("1", count.getText().toString());
        // A second later the count reads 1 and the first beep's player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        // Two more seconds take the 2 s count past its end, so focus is requested for the shot.
        idleFor(2000);
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        answerFocus(true);
        waitFor(() -> activity.thumbnail.getVisibility() == View.VISIBLE);
        assertTrue(SnapTime.photoFile.exists());
        // The shot clears the timer state.
        assertFalse(activity.timerActive);
    }

    @Test
    public void secondTapOrVolumeKeyCancelsTheCountdownWithoutAShot() {
        settings().edit().putBoolean("prefVolumeButtonOn", true).commit();
        launch();
        click(R.id.btn_timer);
        // Two clicks choose 5 seconds.
        click(R.id.btn_timer);
        click(R.id.camera_shutter_center);
        assertTrue(activity.timerActive);
        // A second shutter tap during the count stops it and drops the countdown.
        click(R.id.camera_shutter_center);
        assertFalse(activity.timerActive);
        assertNull(activity.countdownTimer);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        // Waiting past the 5 s length shows that no delayed shot fires, and the count text is back
        // at 5.
        idleFor(6000);
        assertEquals("5", activity.timerCountText.getText().toString());
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With the volume setting on, a volume key starts the same countdown.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        idle();
        MediaPlayer beep = activity.shutterPlayer;
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        // A second volume press cancels it, again without focusing.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volume);
        assertFalse(activity.timerActive);
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void flashTimerBlinksTheTorchDuringTheCount() {
        settings().edit().putBoolean("prefFlashTimerOn", true).commit();
        launch();
        click(R.id.btn_timer);
        click(R.id.btn_timer);
        click(R.id.camera_shutter_center);
        // The torch is switched through the camera parameters: on when the count starts and off
        // one second later.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        idleFor(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void volumeKeysShootOnlyWhenSetAndNotInVideo() {
        launch();
        // The volume setting is off by default, so this press does nothing.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        // The setting is changed while the screen is paused, so the resume reads it.
        controller.pause();
        settings().edit().putBoolean("prefVolumeButtonOn", true).commit();
        controller.resume();
        idle();
        click(R.id.camera_modeP0);
        // Video mode ignores volume keys, while square photo mode (P2) shoots with them.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        click(R.id.camera_modeP2);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void touchShotFocusesWhereTouchedAndShoots() throws Exception {
        settings().edit().putBoolean("prefTouchOn", true).commit();
        launch();
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 270, 160, 0));
        idle();
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, parameters.getFocusMode());
        // Portrait 360x640, a tap at (270, 160): x = 499 (float), y = -500, an area of 128 ending there.
        assertEquals(new Rect(371, -628, 499, -500), parameters.getFocusAreas().get(0).rect);
        assertEquals(new Rect(371, -628, 499, -500), parameters.getMeteringAreas().get(0).rect);
        // The touch shot waits for focus, and answering with success takes the picture.
        assertTrue(activity.touchFocusActive);
        answerFocus(true);
        waitFor(() -> activity.thumbnail.getVisibility() == View.VISIBLE);
        assertNotNull(SnapTime.photoFile);
    }

    @Test
    public void liftingResetsTouchFocus() {
        settings().edit().putBoolean("prefTouchOn", true).commit();
        launch();
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 320, 0));
        // The lift follows the press with no idle between them.
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 180, 320, 0));
        idle();
        assertFalse(activity.touchFocusActive);
        assertEquals(View.INVISIBLE, activity.touchRing.getVisibility());
        // Focus goes back to continuous picture mode, and no autofocus has been requested.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void failedTouchFocusTakesNoPicture() {
        settings().edit().putBoolean("prefTouchOn", true).commit();
        launch();
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 320, 0));
        idle();
        // A failed focus ends the wait without a shot and leaves the ring showing.
        answerFocus(false);
        assertFalse(activity.focusPending);
        assertEquals(View.VISIBLE, activity.touchRing.getVisibility());
    }
}
