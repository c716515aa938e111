/*
 * Opens the settings screen from the camera screen and checks how each preference is built and
 * where its value ends up. The usual path is openSettings, which records the started intent,
 * pauses the camera screen and builds the settings activity from that intent. The test then clicks
 * preferences or picks dialog items, and backToCamera resumes the camera screen, which reads the
 * new values. Photo and video sizes are stored in userOptions under bracketed keys, with separate
 * keys for the front camera.
 */
package com.zenvifen.snaptimelite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SeekBarPreference;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import device.StandInCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends CameraScreenBase {

    /**
     * Set by openSettings or directly by a test; click(Preference) and choose read it, so it must
     * be set before they are used.
     */
    UserSettingActivity settingsScreen;

    /** The camera screen's settings button starts the settings screen; the camera screen pauses. */
    private UserSettingActivity openSettings() {
        launch();
        click(R.id.more);
        click(R.id.btn_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The camera screen is paused, as it is while covered, so its later resume picks up the
        // changed settings.
        controller.pause();
        settingsScreen = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
        return settingsScreen;
    }

    /** Back on the camera screen, its surfaces made again. */
    private void backToCamera() {
        controller.resume();
        idle();
        createSurfaces();
    }

    private void click(Preference preference) {
        // Clicking through the preference screen runs the same handling as a tap, including any
        // dialog it opens; idle lets the posted work finish.
        preference.performClick(settingsScreen.getPreferenceScreen());
        idle();
    }

    private void choose(String key, int index) {
        Preference list = settingsScreen.findPreference(key);
        click(list);
        // Picks the entry at index in the list dialog that the click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void photoSizeListMatchesPreviewAspectsAndChoiceIsUsed() throws Exception {
        openSettings();
        ListPreference list = (ListPreference) settingsScreen.findPreference("prefPhotoSize");
        click(list);
        // The sizes are listed largest first, each labelled with its aspect ratio.
        assertEquals(List.of("1920 x 1080 (16:9)", "1600 x 1200 (4:3)", "1280 x 960 (4:3)", "1280 x 720 (16:9)",
                "640 x 480 (4:3)"), Arrays.stream(list.getEntries()).map(CharSequence::toString).toList());
        // Opening the list already stores index 0, the first and largest size; a result of 999
        // would mean the key is absent.
        assertEquals(0, userOptions().getInt("<PHOTO_SIZE_IDX>", 999));
        // Index 3 is 1280 x 720, so a stored width of 1280 is expected, and a picture height of
        // 720 once the camera screen is back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals(1280, userOptions().getInt("<PHOTO_SIZE_WIDTH>", 0));
        backToCamera();
        assertEquals(720, camera().getParameters().getPictureSize().height);
        shoot();
        // The 1280 x 720 picture is turned for portrait, so the saved photo is 720 wide.
        assertEquals(720, android.graphics.BitmapFactory.decodeFile(SnapTime.photoFile.getPath()).getWidth());
    }

    @Test
    public void frontCameraSizesAreStoredUnderFrontKeys() {
        launch();
        // Switching to the front camera before the settings screen opens makes the size
        // preferences edit the front keys.
        click(R.id.btn_switch);
        controller.pause();
        settingsScreen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.pref_front_resolution), settingsScreen.findPreference("prefPhotoSize").getTitle());
        // Entry 2 of the front camera's list stores width 640, while entry 2 of the back list is
        // 1280 x 960.
        choose("prefPhotoSize", 2);
        assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("Back"));
        click(settingsScreen.findPreference("prefVideoSize"));
        assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("Back"));
        assertEquals(640, userOptions().getInt("<FRONT_PHOTO_SIZE_WIDTH>", 0));
        // The back camera's width keeps its 1920 default, so the two cameras are stored apart.
        assertEquals(1920, userOptions().getInt("<PHOTO_SIZE_WIDTH>", 0));
    }

    @Test
    public void videoSizeListKeepsThreeSizesAndChoiceIsRecorded() {
        openSettings();
        ListPreference list = (ListPreference) settingsScreen.findPreference("prefVideoSize");
        click(list);
        // Only sizes among these three are offered, in this fixed order.
        assertEquals(List.of("1920 x 1080 (FHD)", "1280 x 720 (HD)", "640 x 480 (VGA)"),
                Arrays.stream(list.getEntries()).map(CharSequence::toString).toList());
        // The stored default is index 1, the 1280 x 720 entry.
        assertEquals(1, userOptions().getInt("<VIDEO_SIZE_IDX>", 999));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(480, userOptions().getInt("<VIDEO_SIZE_HEIGHT>", 0));
        backToCamera();
        // Mode P0 is video, and the shutter starts a recording sized from the stored 640 x 480
        // choice.
        click(R.id.camera_modeP0);
        click(R.id.camera_shutter_center);
        ShadowMediaRecorder recorder = shadowOf(activity.mediaRecorder);
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
    }

    @Test
    public void videoSizeListOfACameraWithoutTheThreeSizesIsEmpty() {
        openSettings();
        // StandInCamera now reports only two 4:3 sizes, none of which is one of the three video
        // sizes.
        StandInCamera.pictureSizes = "1600x1200,1280x960";
        ListPreference list = (ListPreference) settingsScreen.findPreference("prefVideoSize");
        click(list);
        assertEquals(0, list.getEntries().length);
        // With no entries no index is written, so the 999 default comes back.
        assertEquals(999, userOptions().getInt("<VIDEO_SIZE_IDX>", 999));
    }

    @Test
    public void photoFolderSwitchFindsCameraFolderAndNextPhotoLandsThere() throws Exception {
        File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        cameraFolder.mkdirs();
        ContentValues newestElsewhere = new ContentValues();
        newestElsewhere.put(MediaStore.Images.Media.DATA, "/elsewhere/Pictures/new.jpg");
        newestElsewhere.put(MediaStore.Images.Media.DATE_TAKEN, 2000L);
        // The newest media row, DATE_TAKEN 2000, is outside any camera folder.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newestElsewhere);
        ContentValues cameraPhoto = new ContentValues();
        cameraPhoto.put(MediaStore.Images.Media.DATA, new File(cameraFolder, "IMG_1.jpg").getPath());
        cameraPhoto.put(MediaStore.Images.Media.DATE_TAKEN, 1000L);
        // An older row, DATE_TAKEN 1000, is in DCIM/Camera, and the switch must pick this folder
        // even though the row is not the newest.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cameraPhoto);
        openSettings();
        SwitchPreference folder = (SwitchPreference) settingsScreen.findPreference("prefPhotoFolder");
        click(folder);
        // Turning the switch off moves saving to the found folder and shows that folder's summary.
        assertFalse(folder.isChecked());
        assertEquals(app.getString(R.string.pref_cameraholder_sum), folder.getSummary());
        // No temp.txt is left behind in the found folder.
        assertFalse(new File(cameraFolder, "temp.txt").exists());
        backToCamera();
        shoot();
        assertEquals(cameraFolder, SnapTime.photoFile.getParentFile());
    }

    @Test
    public void photoFolderSwitchWithoutCameraFolderShowsDialogAndKeepsAppFolder() {
        ContentValues pathless = new ContentValues();
        pathless.put(MediaStore.Images.Media.DATE_TAKEN, 3000L);
        // A row with no file path gives no folder to find.
        mediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathless);
        openSettings();
        SwitchPreference folder = (SwitchPreference) settingsScreen.findPreference("prefPhotoFolder");
        click(folder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.nofoldermsg), shadowOf(dialog).getMessage().toString());
        // When no folder is found, the switch turns back on and the app's own folder is kept.
        assertTrue(folder.isChecked());
        assertEquals("SnapTime", userOptions().getString("<PhotoPath>", ""));
    }

    @Test
    public void helpDialogShowsPageHandlesLinksAndCloses() {
        openSettings();
        click(settingsScreen.findPreference("prefHelp"));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        WebView page = help.findViewById(R.id.helpView);
        // The help page is loaded as data and contains a mail link.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("mailto:support@snaptime.example"));
        // A mail link leaves the page and starts a SENDTO activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:support@snaptime.example");
        Intent mail = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Any other link loads into the same page and starts no activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/page");
        assertTrue(shadowOf(page).getLastLoadData().data.endsWith("https://example.com/page"));
        assertNull(shadowOf(settingsScreen).getNextStartedActivity());
        help.findViewById(R.id.closeTxt).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void supportMailsWhereAMailAppResolvesAndShareOpensChooser() {
        openSettings();
        click(settingsScreen.findPreference("prefSupport"));
        // While no app can handle a SENDTO mailto: intent, support starts nothing.
        assertNull(shadowOf(settingsScreen).getNextStartedActivity());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering a handler for that exact intent makes the next click start a mail to the
        // support address.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        click(settingsScreen.findPreference("prefSupport"));
        Intent mail = shadowOf(settingsScreen).getNextStartedActivity();
        assertArrayEquals(new String[] { "support@snaptime.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(settingsScreen.findPreference("prefShare"));
        // Share wraps a text intent carrying the share link in a chooser.
        Intent chooser = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void plainSettingsReachTheCameraScreen() {
        openSettings();
        // The camera window keeps the screen on by default.
        assertTrue((activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Clicking the always-on box turns it off; the other values are set directly on their
        // preferences, which also persists them.
        click((CheckBoxPreference) settingsScreen.findPreference("prefAlwaysOn"));
        ((ListPreference) settingsScreen.findPreference("prefTimeFormat")).setValue("2");
        ((SeekBarPreference) settingsScreen.findPreference("prefStampTransparency")).setProgress(40);
        ((SeekBarPreference) settingsScreen.findPreference("prefVideoStampDuration")).setProgress(9);
        // Back finishes the settings screen, and each of the four changes shows on the camera
        // screen after it resumes.
        settingsScreen.onBackPressed();
        assertTrue(settingsScreen.isFinishing());
        backToCamera();
        assertEquals(0, activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Time format 2 is the two-digit 24-hour clock with no AM/PM marker.
        assertTrue(activity.stampText.matches(".* \\d\\d:\\d\\d"));
        assertEquals(40, activity.stampOpacity);
        assertEquals(9, activity.videoStampSeconds);
    }
}
