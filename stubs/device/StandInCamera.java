/*
 * Stand-in for the phone's camera hardware (android.hardware.Camera) under Robolectric: a back
 * and a front camera with the parameters a phone reports, a camera that refuses values it does
 * not support, and a takePicture that hands the JPEG callback a real JPEG of the set picture size
 * with a few EXIF tags, as a camera does.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    static final String BACK = "picture-size-values=1920x1080,1600x1200,1280x960,1280x720,800x480,640x480;"
            + "picture-size=1920x1080;preview-size-values=1920x1080,1440x1080,1280x720,960x720,640x480;"
            + "preview-size=1280x720;focus-mode-values=continuous-picture,auto,macro,continuous-video;"
            + "focus-mode=continuous-picture;flash-mode-values=off,on,auto,red-eye,torch;flash-mode=off;"
            + "scene-mode-values=auto,hdr;scene-mode=auto;effect-values=none,mono,sepia;effect=none;"
            + "zoom-supported=true;max-zoom=30;zoom=0;min-exposure-compensation=-12;"
            + "max-exposure-compensation=12;exposure-compensation=0;exposure-compensation-step=0.166667;"
            + "auto-exposure-lock-supported=true;max-num-focus-areas=1;max-num-metering-areas=1;"
            + "max-num-detected-faces-hw=0;jpeg-quality=95";

    static final String FRONT = "picture-size-values=1280x720,1280x960,640x480;picture-size=1280x720;"
            + "preview-size-values=1280x720,960x720,640x480;preview-size=1280x720;focus-mode-values=fixed;"
            + "focus-mode=fixed;scene-mode-values=auto;scene-mode=auto;effect-values=none;effect=none;"
            + "zoom-supported=true;max-zoom=4;zoom=0;min-exposure-compensation=-6;"
            + "max-exposure-compensation=6;exposure-compensation=0;exposure-compensation-step=0.333333;"
            + "auto-exposure-lock-supported=true;max-num-focus-areas=0;max-num-metering-areas=0;"
            + "max-num-detected-faces-hw=5;jpeg-quality=95";

    @RealObject
    private Camera camera;

    /** Picture sizes that the cameras opened next report instead of their own, when a test sets them. */
    public static String pictureSizes;

    private static String opening;
    private String settings;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        opening = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? FRONT : BACK;
        if (pictureSizes != null) {
            opening = opening.replaceFirst("picture-size-values=[^;]*", "picture-size-values=" + pictureSizes);
        }
        return ShadowCamera.open(cameraId);
    }

    /** A fresh copy each call, as a camera hands out. */
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, camera));
        if (settings == null) {
            settings = opening;
        }
        parameters.unflatten(settings);
        return parameters;
    }

    /** Refuses, as a camera does, any mode, size or value that it does not report. */
    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        if (!supports(parameters.getSupportedFocusModes(), parameters.getFocusMode())
                || !supports(parameters.getSupportedFlashModes(), parameters.getFlashMode())
                || !supports(parameters.getSupportedSceneModes(), parameters.getSceneMode())
                || !supports(parameters.getSupportedColorEffects(), parameters.getColorEffect())
                || !parameters.getSupportedPictureSizes().contains(parameters.getPictureSize())
                || !parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize())
                || parameters.getZoom() < 0 || parameters.getZoom() > parameters.getMaxZoom()
                || parameters.getExposureCompensation() < parameters.getMinExposureCompensation()
                || parameters.getExposureCompensation() > parameters.getMaxExposureCompensation()) {
            throw new RuntimeException("setParameters failed");
        }
        settings = parameters.flatten();
        super.setParameters(parameters);
    }

    private static boolean supports(List<String> supported, String value) {
        return value == null || (supported != null && supported.contains(value));
    }

    /** Stopping the preview also ends face detection, as on a camera. */
    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        ReflectionHelpers.setField(camera, "mFaceDetectionRunning", false);
    }

    /** The preview stops for the shot; the callbacks come on the main looper. */
    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Size size = getParameters().getPictureSize();
        final byte[] data = jpeg(size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        });
    }

    /** A scene of sky over ground with the sun high on the left, as a JPEG with the EXIF tags that a camera writes. */
    private static byte[] jpeg(int width, int height) {
        Bitmap scene = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(120, 170, 230));
        Paint ground = new Paint();
        ground.setColor(Color.rgb(60, 140, 60));
        canvas.drawRect(0, height * 2 / 3f, width, height, ground);
        Paint sun = new Paint();
        sun.setColor(Color.rgb(255, 235, 60));
        canvas.drawCircle(width / 8f, height / 6f, Math.min(width, height) / 10f, sun);
        try {
            File file = File.createTempFile("capture", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                scene.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_MAKE, "StandIn");
            exif.setAttribute(ExifInterface.TAG_MODEL, "StandIn Camera");
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
            exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.0");
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
            exif.saveAttributes();
            byte[] data = Files.readAllBytes(file.toPath());
            file.delete();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            scene.recycle();
        }
    }
}
