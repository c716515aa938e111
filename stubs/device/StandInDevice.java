/*
 * Stand-in for the phone itself under Robolectric: grants the app's permissions, declares the
 * camera and flash features, registers an accelerometer, a back and a front camera, the camcorder profiles for
 * 1080p, 720p and 480p, the media info for the shutter sounds, and the media store.
 */
package device;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

public final class StandInDevice {

    private StandInDevice() {
    }

    public static StandInMediaStore install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StandInCamera.pictureSizes = null;
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addProfile(CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000);
        addProfile(CamcorderProfile.QUALITY_720P, 1280, 720, 12000000);
        addProfile(CamcorderProfile.QUALITY_480P, 640, 480, 3000000);
        // Every media source gets the same info here: a 300 ms length and a prepare with no delay.
        // A real player takes the length from the file it opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        info.canDisableShutterSound = true;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void addProfile(int quality, int width, int height, int bitRate) {
        for (int cameraId = 0; cameraId < 2; cameraId++) {
            ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(30, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, bitRate, 30, width, height,
                    MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
        }
    }
}
