/*
 * Checks what tapping the thumbnail does for each way the app can be launched, and checks that the
 * exit button finishes the app. On a normal launch the tap opens the last photo in a viewer. For
 * an image-capture intent it copies the photo to EXTRA_OUTPUT and returns RESULT_OK. For a
 * video-capture intent without an output, it returns a file URI. Exit calls System.exit(0), which
 * a temporary SecurityManager turns into an exception.
 */
package com.zenvifen.snaptimelite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ThumbnailAndExitTest extends CameraScreenBase {

    @Test
    public void thumbnailOpensLastPhotoInViewer() throws Exception {
        launch();
        shoot();
        click(R.id.thumbnail);
        // A lambda can only capture effectively final locals, so the intent is kept in a one-slot
        // array.
        Intent[] viewer = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda must keep that
        // intent rather than ask again.
        waitFor(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        // The viewer gets a content URI from the media store, not a file path.
        assertEquals("content", viewer[0].getData().getScheme());
    }

    @Test
    public void imageCaptureIntentGetsPhotoAtExtraOutput() throws Exception {
        File output = File.createTempFile("output", ".jpg");
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        assertTrue(activity.fromIntentCapture);
        shoot();
        // The bytes are read before the tap so that they can be compared with what the tap copies
        // to the output file.
        byte[] photo = Files.readAllBytes(SnapTime.photoFile.toPath());
        click(R.id.thumbnail);
        assertArrayEquals(photo, Files.readAllBytes(output.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // "data" is the extra in which an image-capture result carries its small bitmap.
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCaptureIntentWithoutOutputGetsFileUri() throws Exception {
        launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        click(R.id.camera_modeP0);
        click(R.id.camera_shutter_center);
        // The first shutter tap starts recording and this one stops it after one second of looper
        // time.
        idleFor(1000);
        click(R.id.camera_shutter_center);
        File video = SnapTime.videoFile;
        click(R.id.thumbnail);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.parse("file://" + video), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitButtonCleansUpAndExits() {
        launch();
        click(R.id.more);
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws so that System.exit(0) ends up in the catch below instead of stopping
        // the test JVM. The empty checkPermission allows everything else, including putting the
        // previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.findViewById(R.id.btn_exit).performClick();
            // Reaching this line means the click returned without trying to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests run without this manager.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        // These checks show that the thumbnail and the photo folder were cleared before the exit
        // call.
        assertEquals(null, activity.thumbnail);
        assertEquals(null, SnapTime.photoDir);
    }
}
