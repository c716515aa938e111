/*
 * Checks what SnapTime does when it starts. A normal launch broadcasts a launcher shortcut
 * request, stores a start date, and sets up the back camera with preview running. A one-time
 * notice stores its number when accepted. A permission answer either closes the activity or
 * finishes the start that it held back.
 */
package com.zenvifen.snaptimelite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends CameraScreenBase {

    @Test
    public void startOpensAndConfiguresBackCamera() {
        launch();
        // Only the action is matched, so any shortcut broadcast sent during launch passes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        // getString returns the default only when the key was never written, so a different value
        // means launch stored a start date.
        assertNotEquals("1963-08-08", app.getSharedPreferences("RUN_OPTION", Context.MODE_PRIVATE)
                .getString("<STARTDATE>", "1963-08-08"));
        Camera.Parameters parameters = camera().getParameters();
        assertEquals(1920, parameters.getPictureSize().width);
        assertEquals(1080, parameters.getPictureSize().height);
        assertEquals(1920, userOptions().getInt("<PHOTO_SIZE_WIDTH>", 0));
        assertEquals(1080, parameters.getPreviewSize().height);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSceneMode());
        assertEquals(30, activity.maxZoom);
        assertEquals(-12, activity.minExposure);
        assertTrue(activity.aeLockSupported);
        assertTrue(activity.hasFlash);
        assertFalse(activity.faceDetectionOn);
        assertTrue(shadowOf(camera()).isPreviewing());
        // 90 equals the orientation registered for camera 0.
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
    }

    @Test
    public void noticeShowsOnceAndOkStoresItsNumber() {
        launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default of 1 is returned only if nothing was stored, so 2 shows that OK wrote the
        // notice's number.
        assertEquals(2, app.getSharedPreferences("RUN_OPTION", Context.MODE_PRIVATE).getInt("<VERSION_NUMBER>", 1));
        // Clearing the latest dialog means the null check below can only see a dialog raised by
        // the second launch.
        ShadowAlertDialog.reset();
        controller.pause().stop().destroy();
        launch();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedPermissionsCloseTheActivity() {
        // With one permission denied, launch has to ask for permissions instead of starting.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The second of the four answers is a denial, and that alone is enough for the activity to
        // finish.
        activity.onRequestPermissionsResult(1234, new String[] { Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsAnswerStartsTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        launch(new Intent(Intent.ACTION_MAIN));
        // While CAMERA is still denied, launch must hold back the start, so no shortcut has been
        // sent yet.
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        int granted = PackageManager.PERMISSION_GRANTED;
        // The four names are null. The test expects only the grant codes to decide whether the app
        // starts.
        activity.onRequestPermissionsResult(1234, new String[4], new int[] { granted, granted, granted, granted });
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
    }
}
