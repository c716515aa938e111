/*
 * Checks video recording from the shutter button, which is tapped after camera_modeP0 in each
 * test. It checks the recorder settings, the elapsed-time text, the saved file name and the
 * subtitle cue. Recording is refused, leaving no recorder, when the chosen size has no camcorder
 * profile or when no profiles exist at all.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoJobTest extends CameraScreenBase {

    @Test
    public void recordsVideoWithElapsedTimeAndStampSubtitle() throws Exception {
        launch();
        click(R.id.camera_modeP0);
        // After the first tap the recorder is in STATE_RECORDING.
        click(R.id.camera_shutter_center);
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 1280 is the width of the 720p profile.
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(90, activity.cameraOrientationHint);
        assertEquals("0:00:01", activity.helpTextPortrait.getText().toString());
        assertEquals(View.VISIBLE, activity.recordingPortrait.getVisibility());
        // This second tap leaves recording on, as the next assertion shows. It is the third tap
        // that stops it.
        click(R.id.camera_shutter_center);
        assertTrue(activity.videoRecording);
        // Advancing one second of looper time moves the text from 0:00:01 to 0:00:02.
        idleFor(1000);
        assertEquals("0:00:02", activity.helpTextPortrait.getText().toString());
        click(R.id.camera_shutter_center);
        assertFalse(activity.videoRecording);
        // Stopping releases the recorder and clears the field.
        assertNull(activity.mediaRecorder);
        File video = SnapTime.videoFile;
        // The expected name is eight digits, an underscore, six digits, then _ST.mp4.
        assertTrue(video.getName().matches("\\d{8}_\\d{6}_ST\\.mp4"));
        assertTrue(video.exists());
        String srt = new String(Files.readAllBytes(SnapTime.srtFile.toPath()));
        // The first subtitle cue spans 0 to 3 seconds and holds the stamp text.
        assertTrue(srt.startsWith("1\n00:00:00,000 --> 00:00:03,000\n" + activity.stampText + "\n"));
        assertEquals(View.VISIBLE, activity.thumbnail.getVisibility());
    }

    @Test
    public void unknownVideoSizeRefusesToRecord() {
        // 800x600 matches none of the registered profiles (1920x1080, 1280x720 and 640x480).
        // commit() writes the options before launch reads them.
        userOptions().edit().putInt("<VIDEO_SIZE_WIDTH>", 800).putInt("<VIDEO_SIZE_HEIGHT>", 600).commit();
        launch();
        click(R.id.camera_modeP0);
        click(R.id.camera_shutter_center);
        assertFalse(activity.videoRecording);
        assertNull(activity.mediaRecorder);
    }

    @Test
    public void missingProfileRefusesWithToast() {
        launch();
        // Profiles are cleared after launch, so only the recording step finds none.
        ShadowCamcorderProfile.reset();
        click(R.id.camera_modeP0);
        click(R.id.camera_shutter_center);
        assertFalse(activity.videoRecording);
        assertEquals(app.getString(R.string.pref_error_video_record), ShadowToast.getTextOfLatestToast());
    }
}
