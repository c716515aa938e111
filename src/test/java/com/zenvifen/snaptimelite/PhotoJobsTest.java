/*
 * Takes whole shots on the camera screen and inspects the saved JPEG: its name, folder, pixel
 * size, EXIF tags and leftover files, the square crop, and the toast shown when a save fails.
 */
package com.zenvifen.snaptimelite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhotoJobsTest extends CameraScreenBase {

    @Test
    public void shutterSavesStampedRotatedPhotoWithExif() throws Exception {
        launch();
        shoot();
        File photo = SnapTime.photoFile;
        assertTrue(photo.getName().matches("\\d{8}_\\d{6}_ST\\.jpg"));
        assertEquals(new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "SnapTime"), photo.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The default 1920 x 1080 picture is turned for portrait, so it is saved 1080 wide and
        // 1920 tall.
        assertEquals(1080, saved.getWidth());
        assertEquals(1920, saved.getHeight());
        ExifInterface exif = new ExifInterface(photo.getPath());
        assertEquals("EXAMPLECAM", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("SnapTime", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("2.0", exif.getAttribute(ExifInterface.TAG_F_NUMBER));
        // The _tmp twin of the name must be gone and the folder must hold only the photo, so no
        // intermediate file is left behind.
        assertFalse(new File(photo.getParent(), photo.getName().replace("_ST", "_tmp")).exists());
        assertEquals(1, photo.getParentFile().list().length);
        // The preview is running again after the shot.
        assertTrue(org.robolectric.Shadows.shadowOf(camera()).isPreviewing());
    }

    @Test
    public void squareModeSavesSquarePhoto() throws Exception {
        launch();
        click(R.id.camera_modeP2);
        assertEquals(2, activity.captureMode);
        shoot();
        Bitmap saved = BitmapFactory.decodeFile(SnapTime.photoFile.getPath());
        // Square mode uses the 1080 short side for both dimensions.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
    }

    @Test
    public void failedSaveToasts() throws Exception {
        launch();
        File folder = SnapTime.photoDir;
        // A folder that cannot be created makes the save fail.
        SnapTime.photoDir = new File("/nonexistent/folder");
        click(R.id.camera_shutter_center);
        answerFocus(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fail to process!", ShadowToast.getTextOfLatestToast());
        // The thumbnail stays hidden when nothing was saved.
        assertEquals(View.INVISIBLE, activity.thumbnail.getVisibility());
        SnapTime.photoDir = folder;
        // Clearing the toast record lets the next wait see only a toast caused by the bytes below.
        ShadowToast.reset();
        // Three bytes are not a decodable image, so the callback fails even though the folder is
        // good again.
        activity.pictureCallback.onPictureTaken(new byte[] {1, 2, 3}, camera());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fail to process!", ShadowToast.getTextOfLatestToast());
    }
}
