/*
 * Runs a camera screen on the android.hardware.Camera API. It previews, takes photos, square
 * photos and video, and paints letterbox bars and a date/time stamp on a translucent surface laid
 * over the preview. The lifecycle drives the flow: onCreate checks the launch intent and
 * permissions, initApp wires both SurfaceViews to this activity, surfaceCreated opens the camera,
 * surfaceChanged configures it and starts the preview, and surfaceDestroyed releases the player,
 * the recorder and the camera. onResume reloads preferences and views and attaches listener
 * objects, each handed this activity. Flings, touches and volume keys switch capture mode, camera,
 * focus and the self-timer, and the overlay is redrawn whenever the mode, the camera or the
 * surface changes.
 */
package com.zenvifen.snaptimelite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvifen.wheel.widget.Wheel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Main activity: camera preview, capture modes, date stamp overlay and gesture handling
public class SnapTime extends Activity implements MediaScannerConnection.MediaScannerConnectionClient,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback {

	/**
	 * Static reference to the activity, set in onCreate. initApp uses it for the package manager
	 * and onResume for the music-pause broadcast, and cleanupViews sets it back to null.
	 */
	static Context appContext;

	/**
	 * Output locations kept in static fields. photoDir is resolved in onResume, videoFile and
	 * srtFile are named together in prepareRecorder, and cleanupViews clears all four.
	 * updateModeIcons shows a thumbnail from videoFile or photoFile only when that file exists and
	 * can be read.
	 */
	static File photoDir = null;
	static File photoFile = null;
	static File videoFile = null;
	static File srtFile = null;

	Button flashButton;
	Button timerButton;
	Button soundButton;
	Button switchButton;
	Button effectButton;
	ImageView thumbnail;
	ImageView focusRing;
	ImageView touchRing;

	Button focusModeButton;
	private Button settingsButton;
	private Button exitButton;
	Button shutterButton;
	private ImageView videoModeIcon;
	ImageView photoModeIcon;
	ImageView squareModeIcon;
	Button zoomButton;

	/**
	 * Scroll wheel shared by zoom and exposure. resetZoom moves it back to zoomWheelPosition when
	 * the camera supports zoom.
	 */
	Wheel adjustWheel;

	private float touchStartX;
	private float touchStartY;

	/**
	 * Stamp switches, rebuilt on every onResume. The drawing methods draw a stamp only when at
	 * least one of the five is set, and only index 0 produces text, namely the formatted date and
	 * time.
	 */
	boolean[] stampFlags;

	Button exposureButton;
	Button moreButton;
	private TextView adjustTextPortrait;
	private TextView adjustTextLandscape;
	TextView timerCountText;
	TextView helpTextPortrait;
	TextView helpTextLandscape;
	Button recordingPortrait;
	Button recordingLandscape;

	private RelativeLayout snapTimeLayout;
	private RelativeLayout adjustControlLayout;
	RelativeLayout helpLayoutPortrait;
	RelativeLayout helpLayoutLandscape;
	private RelativeLayout bottomBoxLayout;

	Typeface stampTypeface;

	final int settingsRequestCode = 4321;
	private final long defaultDelayMs = 200L;
	private final int stampLineCount = 8;
	/**
	 * Base angle for computeRotation: with the device at 0 degrees, the back camera gets a hint of
	 * 90.
	 */
	private final int defaultRotation = 90;
	boolean isPortrait = true;
	/**
	 * displayRotation is applied to the controls by rotateControls and to the stamp canvas in
	 * landscape. computeRotation turns it into cameraOrientationHint, which prepareRecorder passes
	 * to MediaRecorder.
	 */
	int displayRotation = 0;
	int cameraOrientationHint = 0;

	/**
	 * Fling thresholds in pixels. A swipe must travel more than swipeMinDistance along its axis
	 * and drift no more than swipeMaxOffPath across it. onFling multiplies swipeMinVelocity by
	 * screen density, so at density 3.0 a fling needs more than 540 px/s.
	 */
	private final int swipeMinDistance = 100;
	private final int swipeMaxOffPath = 120;
	private final int swipeMinVelocity = 180;

	final long fullDecodeMaxPixels = 2359296L;
	final long halfDecodeMaxPixels = 4262400L;
	final long quarterDecodeMaxPixels = 15872256L;

	public int counter = 0;

	/**
	 * Player for the shutter sound. It is created anew in every onResume and released in
	 * surfaceDestroyed, and stopShutterSound touches it only when shutterSoundMode is 0.
	 */
	MediaPlayer shutterPlayer = null;

	/**
	 * True when one of the six capture actions listed in onCreate started the activity. Thumbnails
	 * then show the send drawable instead of the picture, and cleanupViews does not recycle the
	 * thumbnail bitmaps.
	 */
	boolean fromIntentCapture = false;

	ImageHelper formatter = new ImageHelper();

	private boolean alwaysOn = true;
	boolean flashTimerOn = false;
	private boolean touchOn = false;
	private boolean volumeButtonOn = false;
	boolean focusInProgress = false;
	boolean touchFocusActive = false;
	boolean timerRunning = false;

	private int languageIndex = 0;

	/**
	 * Stays -1 until surfaceCreated or switchCamera finds a camera with the wanted facing. onPause
	 * saves it together with backCamera.
	 */
	int cameraId = -1;
	private int dateFormat = 1;
	private int timeFormat = 1;

	/**
	 * maxZoom of -1 means no zoom support. initZoom sets it from the camera parameters, and
	 * setZoom accepts only levels from 0 to maxZoom, so with -1 no level is ever applied.
	 */
	int maxZoom = -1;
	int zoomLevel = 0;
	int exposureIndex = 0;
	float zoomWheelPosition = 0.0F;
	float exposureWheelPosition = 0.0F;

	int minExposure = 0;
	int maxExposure = 0;

	/**
	 * shutterSoundMode is 0 for sound on, 1 for off and 2 for vibrate, as onResume's drawables
	 * show. flashMode values 0 to 3 map to off, on, auto and red-eye in setFlashMode.
	 */
	int shutterSoundMode = 0;
	int colorEffectIndex = 0;
	int flashMode = 0;
	int timerSeconds = 0;
	int savedTimerSeconds = 0;
	int stampColorIndex = 0;
	boolean aeLockSupported = false;

	/**
	 * onKeyDown starts a ShutterCountdownTimer here and sets timerActive. A second volume press,
	 * onPause or a failure cancels it and clears the flag. While timerActive is set, flings and
	 * touch focus are ignored.
	 */
	CountDownTimer countdownTimer = null;
	boolean flashOn = false;
	boolean timerActive = false;

	Uri outputUri = null;

	int photoWidth = 0;
	int photoHeight = 0;

	Bitmap thumbBitmap = null;
	Bitmap videoThumbBitmap = null;

	MediaRecorder mediaRecorder = null;
	boolean videoRecording = false;

	/**
	 * Capture mode shared with the listeners: 0 is video, 1 is photo and 2 is square photo.
	 * drawStampForMode, updateModeIcons and onFling all switch on it.
	 */
	int captureMode = 1;
	int videoStampSeconds = 3;
	/**
	 * Defaults to 1280x720. prepareRecorder accepts only 1920x1080, 1280x720 and 640x480.
	 */
	int videoWidth = 1280;
	int videoHeight = 720;

	boolean recordingStoppable = false;
	/**
	 * When photo and video sizes match, a mode fling only changes the focus mode. When they
	 * differ, onFling stops the preview and reconfigures the camera. onResume and switchCamera
	 * recompute this flag.
	 */
	boolean photoSizeEqualsVideo = true;
	private boolean recordAudio = true;

	CountDownTimer recordingTimer = null;

	private MediaScannerConnection scanner = null;
	private GestureDetector gestureDetector = null;

	Animation clickAnimation = null;
	Animation timerAnimation = null;
	private AlphaAnimation fadeOutAnimation = null;
	AlphaAnimation blinkAnimation = null;

	/**
	 * Text that showHelpText displays after a mode fling. clearHelpText empties it.
	 */
	String modeLabel = "";

	/**
	 * Tracks whether startPreview has run on activeCamera, so surfaceChanged and onFling call
	 * stopPreview only on a running preview. releaseCamera resets it.
	 */
	boolean previewStarted = false;

	/**
	 * The single camera handle. surfaceCreated or switchCamera opens it, and it becomes null on
	 * release or after a failed setup. showToast stays silent while it is null.
	 */
	Camera activeCamera = null;

	private SurfaceView previewView = null;
	SurfaceHolder previewHolder = null;
	private SurfaceView stampView = null;
	private SurfaceHolder stampHolder = null;

	/**
	 * Set by surfaceChanged for the overlay holder. drawStampForMode draws nothing until it is
	 * true.
	 */
	private boolean stampSurfaceReady = false;

	boolean backCamera = true;
	boolean hasFlash = false;

	private OrientationEventListener orientationListener = null;

	/**
	 * True only for a front camera that reports at least one detectable face. When it is set, the
	 * face listener is attached before startPreview and detection is started after it.
	 */
	boolean faceDetectionOn = false;
	int stampOpacity = 0;
	boolean focusPending = false;
	boolean frontUnmirror = true;
	/**
	 * Used as the visibility in setControlsVisible and as turnOff in drawStampForMode. While the
	 * extra controls are shown, only the letterbox bars are drawn and the stamp text is not.
	 */
	boolean moreControlsShown = false;
	boolean wheelOnZoom = true;
	/**
	 * focusMode is 0 for continuous, 1 for auto and 2 for the HDR scene, matching the focus button
	 * drawables and setSceneMode.
	 */
	int focusMode = 0;

	String stampText = "";
	private int stampFont = 1;

	/**
	 * Camera callbacks, each created once with this activity. applyFocusAreas and onKeyDown pick
	 * among the three autofocus callbacks according to which focus mode the camera accepted.
	 */
	Camera.FaceDetectionListener faceListener = new FaceDetectionIndicator(this);
	Camera.PreviewCallback previewCallback = new PreviewFrameListener(this);
	Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
	final Camera.ShutterCallback shutterCallback = new EmptyShutterCallback(this);
	final Camera.AutoFocusCallback autoFocusCallback = new DualFocusCaptureCallback(this);
	private final Camera.AutoFocusCallback macroFocusCallback = new MacroFocusCaptureCallback(this);
	final Camera.AutoFocusCallback continuousPictureFocusCallback = new FocusCaptureCallback(this);

	/**
	 * onResume registers this receiver for ACTION_TIME_TICK, which the system sends once a minute,
	 * and onPause unregisters it.
	 */
	private BroadcastReceiver timeTickReceiver = new TimeUpdateReceiver(this);

	private static final int REQUEST_PERMISSIONS = 1234;

	/**
	 * Measures the height of the text's bounding box. An empty string returns 0 without calling
	 * getTextBounds.
	 */
	int textHeight(Paint paint, String text) {
		int height = 0;
		if (text.length() >= 1) {
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			height = bounds.height();
		}
		return height;
	}

	private Bitmap decodeThumbnail(String path, int width, int height) {
		// Decodes the whole image file, then ThumbnailUtils scales and center-crops it to width by
		// height.
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), width, height);
	}

	// Picks the size with the given aspect ratio whose height is closest to the target
	private static Camera.Size pickSizeByAspectAndHeight(List<Camera.Size> sizes, double aspect, int targetHeight) {
		// Walks the list from the end. It keeps a size whose width/height ratio is within 0.05 of
		// aspect (0.05 itself passes) and whose height is strictly closer to targetHeight than the
		// best so far, so on equal distance the higher index wins. Example: aspect 1.78 and target
		// 1080 with 1920x1080 and 1280x720 listed: both ratios match, and 1920x1080 wins with
		// distance 0. Returns null for an empty list or when no ratio matches.
		double minDiff = Double.MAX_VALUE;
		Camera.Size picked = null;
		for (int i = sizes.size() - 1; i >= 0; i--) {
			Camera.Size size = sizes.get(i);
			if (!(Math.abs((double) size.width / size.height - aspect) > 0.05)
					&& Math.abs(size.height - targetHeight) < minDiff) {
				picked = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		return picked;
	}

	void showCapturedThumbnail(Bitmap bitmap, boolean animate) {
		// Stops any running spin and drops the old drawable first. The bitmap is scaled and
		// cropped to the view's measured size.
		thumbnail.clearAnimation();
		thumbnail.setImageDrawable(null);
		thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbnail.getMeasuredWidth(), thumbnail.getMeasuredHeight());
		if (fromIntentCapture) {
			thumbnail.setBackgroundResource(R.drawable.send);
		} else {
			thumbnail.setImageBitmap(thumbBitmap);
		}
		thumbnail.setVisibility(View.VISIBLE);
		// An optional full turn of 100 ms around the view's center marks a new capture.
		if (animate) {
			RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(100L);
			thumbnail.startAnimation(animation);
		}
	}

	// Converts a touch point into a camera focus/metering area (-1000..1000 space)
	private void setTouchFocus(Camera camera, int touchX, int touchY, int areaSize, boolean isPortrait, Point layoutSize) {
		// Maps a touch to a focus and metering rectangle in the camera's -1000..1000 space. In
		// landscape the halves swap and the point is rotated: the new X is the old Y, and the new
		// Y is the layout width minus the old X. Each edge is (touch - half) * 1000 / half minus
		// areaSize, and right and bottom add areaSize back. Example: portrait layout 1080x1920,
		// touch at 540,960, areaSize 128: halves are 540 and 960, left and top are -128, right and
		// bottom are 0.
		int halfForY;
		int halfForX;
		if (isPortrait) {
			halfForY = layoutSize.y >> 1;
			halfForX = layoutSize.x >> 1;
		} else {
			halfForY = layoutSize.x >> 1;
			halfForX = layoutSize.y >> 1;
			int rotated = layoutSize.x - touchX;
			touchX = touchY;
			touchY = rotated;
		}

		float left = (int) ((touchX - halfForX) * (1000.0f / halfForX)) - areaSize;
		int top = (int) ((touchY - halfForY) * (1000.0f / halfForY)) - areaSize;

		float right = left + areaSize;
		int bottom = top + areaSize;

		// Clamps each edge into the -1000..1000 range that Camera.Area requires. A touch at the
		// far right edge yields right = 1000.
		if (left < -1000.0f) {
			left = -1000.0f;
		}
		if (top < -1000) {
			top = -1000;
		}
		if (right > 1000.0f) {
			right = 1000.0f;
		}
		if (bottom > 1000) {
			bottom = 1000;
		}

		Rect focusRect = new Rect((int) left, top, (int) right, bottom);
		List<Camera.Area> focusAreas = new ArrayList<>();
		// A weight of 1000 is the top of Camera.Area's 1..1000 range.
		focusAreas.add(new Camera.Area(focusRect, 1000));

		if (!focusAreas.isEmpty() && focusAreas.size() <= 1) {
			applyFocusAreas(camera, focusAreas);
		}
	}

	// Removes picture sizes whose aspect ratio has no matching preview size
	private void filterSizesByPreview(Camera camera, List<Camera.Size> sizes) {
		// Walks the picture sizes backwards so that removing index i does not shift entries not
		// yet visited. A size stays only if some preview size has a width/height ratio within 0.05
		// of it. The list passed in is changed in place.
		List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
		for (int i = sizes.size() - 1; i >= 0; i--) {
			Camera.Size size = sizes.get(i);
			double ratio = (double) size.width / size.height;
			boolean matched = false;
			for (int j = previewSizes.size() - 1; j >= 0; j--) {
				Camera.Size previewSize = previewSizes.get(j);
				if (Math.abs(ratio - (double) previewSize.width / previewSize.height) < 0.05) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				sizes.remove(i);
			}
		}
	}

	// kind 12 marks a video file, anything else a photo
	void showMediaThumbnail(String path, int kind, boolean animate) {
		// Video thumbnails come from ThumbnailUtils at MINI_KIND and go into videoThumbBitmap.
		// Photo thumbnails are decoded from the file into thumbBitmap. Keeping them in separate
		// fields lets cleanupViews recycle both.
		thumbnail.clearAnimation();
		thumbnail.setImageDrawable(null);
		if (kind == 12) {
			videoThumbBitmap = videoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			if (fromIntentCapture) {
				thumbnail.setBackgroundResource(R.drawable.send);
			} else {
				thumbnail.setImageBitmap(videoThumbBitmap);
			}
			thumbnail.setVisibility(View.VISIBLE);
		} else {
			thumbBitmap = decodeThumbnail(path, thumbnail.getMeasuredWidth(), thumbnail.getMeasuredHeight());
			if (fromIntentCapture) {
				thumbnail.setBackgroundResource(R.drawable.send);
			} else {
				thumbnail.setImageBitmap(thumbBitmap);
			}
			thumbnail.setVisibility(View.VISIBLE);
		}
		if (animate) {
			RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setDuration(100L);
			thumbnail.startAnimation(animation);
		}
	}

	private void applyFocusAreas(Camera camera, List<Camera.Area> focusAreas) {
		// Sets focus and metering areas only where the camera supports them, then commits.
		// stopShutterSound and setFlashMode run before any focus cycle starts. With both kinds of
		// area supported, the order is macro, then auto, then continuous picture, and only the
		// macro path sets touchFocusActive. Without that support the order is auto, then
		// continuous picture. Every path cancels a running focus before calling autoFocus, and any
		// error ends in the retry toast.
		Camera.Parameters parameters = camera.getParameters();
		int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
		int maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
		if (maxNumFocusAreas > 0) {
			parameters.setFocusAreas(focusAreas);
		}
		if (maxNumMeteringAreas > 0) {
			parameters.setMeteringAreas(focusAreas);
		}
		try {
			activeCamera.setParameters(parameters);
			stopShutterSound();
			setFlashMode(activeCamera);
			if (focusAreas != null && maxNumFocusAreas >= 1 && maxNumMeteringAreas >= 1) {
				if (setMacroFocus(activeCamera)) {
					focusInProgress = true;
					touchFocusActive = true;
					focusPending = false;
					activeCamera.cancelAutoFocus();
					activeCamera.autoFocus(macroFocusCallback);
				} else if (setAutoFocus(activeCamera)) {
					focusInProgress = true;
					focusPending = false;
					activeCamera.cancelAutoFocus();
					activeCamera.autoFocus(autoFocusCallback);
				} else if (setContinuousPictureFocus(activeCamera)) {
					focusInProgress = true;
					focusPending = false;
					activeCamera.cancelAutoFocus();
					activeCamera.autoFocus(continuousPictureFocusCallback);
				}
			} else if (setAutoFocus(activeCamera)) {
				focusInProgress = true;
				focusPending = false;
				activeCamera.cancelAutoFocus();
				activeCamera.autoFocus(autoFocusCallback);
			} else if (setContinuousPictureFocus(activeCamera)) {
				focusInProgress = true;
				focusPending = false;
				activeCamera.cancelAutoFocus();
				activeCamera.autoFocus(continuousPictureFocusCallback);
			}
		} catch (OutOfMemoryError | NullPointerException npe) {
			showToast("Failed to take picture, please try again.");
		} catch (Exception npe) {
			showToast("Failed to take picture, please try again.");
		}
	}

	private void initApp() {

		setContentView(R.layout.snaptime_activity);

		// First-launch shortcut: while the "check" key is empty, a launcher install-shortcut
		// broadcast is sent. The key is then written on every call, so the broadcast goes out only
		// while the preference file lacks it.
		SharedPreferences shortcutInfoPref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		if (shortcutInfoPref.getString("check", "").isEmpty()) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClassName(this, getClass().getName());
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			intent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
			intent.putExtra("duplicate", false);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(intent);
		}

		SharedPreferences.Editor sharedPreferencesEditor = shortcutInfoPref.edit();
		sharedPreferencesEditor.putString("check", "exist");
		sharedPreferencesEditor.commit();

		// hasFlash becomes true only here. setFlashMode and toggleFlash both require it.
		if (appContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			hasFlash = true;
		}

		// If the package named in the string is installed, the system delete dialog for it opens.
		// When the package is absent, getPackageInfo throws NameNotFoundException and the call
		// does nothing.
		try {
			if (getPackageManager().getPackageInfo("com.zenvifen.snaptime", PackageManager.GET_ACTIVITIES) != null) {
				Uri packageUri = Uri.parse("package:com.zenvifen.snaptime");
				startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Stores the first start date once. The default string acts as a marker, and only while it
		// comes back is today's date written in yyyy-MM-dd form.
		SharedPreferences runOption = getApplicationContext().getSharedPreferences("RUN_OPTION", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = runOption.edit();
		if (runOption.getString("<STARTDATE>", "1963-08-08").equals("1963-08-08")) {
			prefEditor.putString("<STARTDATE>", formatter.formatWithPattern("yyyy-MM-dd"));
			prefEditor.commit();
		}

		// Shows the notice dialog when the number in the string resource is greater than the
		// stored one, which defaults to 1. The dialog cannot be cancelled, and its button listener
		// receives the editor and the new number. parseInt throws if the resource is not a plain
		// integer.
		int lastrunVersion = runOption.getInt("<VERSION_NUMBER>", 1);

		int currentVersion = Integer.parseInt(getString(R.string.change_number_only_when_notice));

		if (currentVersion > lastrunVersion) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.notice_msg))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.txtok),
							new VersionDialogClickListener(this, prefEditor, currentVersion));
			AlertDialog myAlertDialog = builder.create();
			myAlertDialog.setTitle(getString(R.string.notice_title));
			myAlertDialog.show();
		}

		// Attaches the surface callbacks last. The camera is opened from surfaceCreated, so until
		// initApp runs no camera is opened.
		initPreviewSurfaces();
	}

	final void connectMediaScanner() {
		// Drops any earlier connection before opening a new one. onMediaScannerConnected starts
		// the scan, and onScanCompleted disconnects.
		if (scanner != null) {
			scanner.disconnect();
			scanner = null;
		}
		scanner = new MediaScannerConnection(this, this);
		scanner.connect();
	}

	private void releaseCamera() {
		// Detaches the preview and face callbacks before release so that no callback reaches a
		// released camera. Exceptions are swallowed, and activeCamera and previewStarted then keep
		// their old values.
		if (activeCamera != null) {
			try {
				activeCamera.setPreviewCallback(null);
				activeCamera.stopFaceDetection();
				activeCamera.setFaceDetectionListener(null);
				activeCamera.release();
				activeCamera = null;
				previewStarted = false;
			} catch (NullPointerException npe) {
				// Ignore errors during cleanup
			} catch (Exception npe) {
				// Ignore errors during cleanup
			}
		}
	}

	final void releaseRecorder() {
		// reset and release free the recorder, and lock returns the camera to this process,
		// undoing the unlock in prepareRecorder. Because it dereferences activeCamera, it must run
		// before releaseCamera clears that field, as switchCamera and surfaceDestroyed do.
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			activeCamera.lock();
		}
	}

	final void setFocusMoveListener(Camera camera) {
		camera.setAutoFocusMoveCallback(new AutoFocusMoveIndicator(this));
	}

	final boolean prepareRecorder() {
		// Unlocks the camera for MediaRecorder, then picks a CamcorderProfile from the exact video
		// size: 1920x1080 uses 1080P, 1280x720 uses 720P and 640x480 uses 480P. Any other size
		// releases the recorder and returns false at once. A quality the device lacks leaves
		// profile null, which shows a toast and also returns false.
		boolean prepared;
		if (activeCamera == null) {
			prepared = false;
		} else {
			mediaRecorder = new MediaRecorder();
			activeCamera.unlock();
			mediaRecorder.setCamera(activeCamera);
			CamcorderProfile profile = null;
			if (videoWidth == 1920 && videoHeight == 1080) {
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
				}
			} else if (videoWidth == 1280 && videoHeight == 720) {
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
				}
			} else {
				if (videoWidth != 640 || videoHeight != 480) {
					releaseRecorder();
					return false;
				}
				if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
					profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
				}
			}
			// Sources are set before setOutputFormat and encoders after it, the order
			// MediaRecorder's state machine requires. The audio source, channels and encoder are
			// set only when recordAudio is true.
			if (recordAudio) {
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			}
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (profile != null) {
				mediaRecorder.setOutputFormat(profile.fileFormat);
				mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
				mediaRecorder.setVideoSize(videoWidth, videoHeight);
				mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
				mediaRecorder.setVideoEncoder(profile.videoCodec);
				if (recordAudio) {
					mediaRecorder.setAudioChannels(2);
					mediaRecorder.setAudioEncoder(profile.audioCodec);
				}
				mediaRecorder.setOrientationHint(cameraOrientationHint);
				// The video and subtitle files share one yyyyMMdd_HHmmss stamp, giving
				// <stamp>_ST.mp4 and <stamp>_ST.srt side by side in photoDir.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				videoFile = new File(photoDir.getPath() + File.separator + timeStamp + "_ST.mp4");
				srtFile = new File(photoDir.getPath() + File.separator + timeStamp + "_ST.srt");
				mediaRecorder.setOutputFile(videoFile.toString());
				mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
				// If prepare fails, the recorder is released (which relocks the camera) and the
				// matching error toast is shown. On success the recorder is ready to start.
				try {
					mediaRecorder.prepare();
					prepared = true;
				} catch (IllegalStateException e) {
					showToast(getString(R.string.pref_error_video_set));
					releaseRecorder();
					prepared = false;
				} catch (IOException e) {
					showToast(getString(R.string.pref_error_video_record));
					releaseRecorder();
					prepared = false;
				}
			} else {
				showToast(getString(R.string.pref_error_video_record));
				releaseRecorder();
				prepared = false;
			}
		}
		return prepared;
	}

	private int findFrontCameraId() {
		// Returns the first camera id that faces front, or -1 when there is none. findBackCameraId
		// below does the same for the back.
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return id;
			}
		}
		return -1;
	}

	private int findBackCameraId() {
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return id;
			}
		}
		return -1;
	}

	final void vibrate() {
		// The pattern starts at once and vibrates for 100 ms. A repeat index of -1 plays it a
		// single time.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			long[] pattern = {0L, 100L};
			vibrator.vibrate(pattern, -1);
		}
	}

	final void stopShutterSound() {
		// Only mode 0 plays sound through shutterPlayer. stop then reset leaves the player idle,
		// and the other modes leave it as it is.
		switch (shutterSoundMode) {
		case 0:
			shutterPlayer.stop();
			shutterPlayer.reset();
			break;
		default:
			break;
		}
	}

	final String buildStampText() {
		// Date formats 1 to 6 index datePatterns at dateFormat - 1, so format 1 uses entry 0.
		// Format 7 uses formatDate with languageIndex. The time from formatTime follows after one
		// space.
		StringBuffer buffer = new StringBuffer();
		if (dateFormat < 7) {
			buffer.append(formatter.formatWithPattern(formatter.datePatterns[dateFormat - 1]));
		} else {
			buffer.append(formatter.formatDate(languageIndex));
		}
		return buffer.append(" " + formatter.formatTime(timeFormat, languageIndex)).toString();
	}

	private Double getAspectRatio() {
		// Returns layout height over width, for example 1920/1080 ≈ 1.78 in portrait. That matches
		// camera sizes listed as width over height, such as 1920x1080. It also stores the layout
		// view in snapTimeLayout, which getLayoutSize reads.
		snapTimeLayout = (RelativeLayout) findViewById(R.id.snaptime);
		int width = snapTimeLayout.getWidth();
		return (double) snapTimeLayout.getHeight() / width;
	}

	private Point getLayoutSize() {
		// Needs snapTimeLayout, which onResume or getAspectRatio set.
		int width = snapTimeLayout.getWidth();
		int height = snapTimeLayout.getHeight();
		return new Point(width, height);
	}

	final void clearAllAnimations() {
		// Stops the animation on each control listed so that none keeps running after onPause.
		flashButton.clearAnimation();
		timerButton.clearAnimation();
		soundButton.clearAnimation();
		switchButton.clearAnimation();
		effectButton.clearAnimation();
		focusModeButton.clearAnimation();
		zoomButton.clearAnimation();
		exposureButton.clearAnimation();
		moreButton.clearAnimation();
		shutterButton.clearAnimation();
		thumbnail.clearAnimation();
		videoModeIcon.clearAnimation();
		photoModeIcon.clearAnimation();
		squareModeIcon.clearAnimation();
	}

	// Rotates the controls to the current display rotation and switches help layouts
	final void rotateControls() {
		// Only the landscape help and adjust views take the rotation, and the portrait ones stay
		// unrotated. It ends by clearing help text so that old text does not appear in the view
		// just made visible.
		switchButton.setRotation(displayRotation);
		effectButton.setRotation(displayRotation);
		soundButton.setRotation(displayRotation);
		flashButton.setRotation(displayRotation);
		timerButton.setRotation(displayRotation);
		focusModeButton.setRotation(displayRotation);
		shutterButton.setRotation(displayRotation);
		thumbnail.setRotation(displayRotation);
		timerCountText.setRotation(displayRotation);
		zoomButton.setRotation(displayRotation);
		exposureButton.setRotation(displayRotation);
		moreButton.setRotation(displayRotation);
		exitButton.setRotation(displayRotation);
		if (isPortrait) {
			helpLayoutPortrait.setVisibility(View.VISIBLE);
			helpLayoutLandscape.setVisibility(View.INVISIBLE);
			adjustTextPortrait.setVisibility(View.VISIBLE);
			adjustTextLandscape.setVisibility(View.INVISIBLE);
		} else {
			helpLayoutPortrait.setVisibility(View.INVISIBLE);
			helpLayoutLandscape.setVisibility(View.VISIBLE);
			helpLayoutLandscape.setRotation(displayRotation);
			adjustTextPortrait.setVisibility(View.INVISIBLE);
			adjustTextLandscape.setVisibility(View.VISIBLE);
			adjustTextLandscape.setRotation(displayRotation);
		}
		clearHelpText();
	}

	// Immersive full screen
	final void hideSystemUi() {
		// The sticky immersive flags exist from KITKAT on, and older versions keep the system
		// bars. onResume applies the flags again on each resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	private void releasePlayer() {
		// Stops and releases the player and then drops it. Errors are ignored, and the field then
		// keeps its old value.
		if (shutterPlayer != null) {
			try {
				shutterPlayer.stop();
				shutterPlayer.release();
				shutterPlayer = null;
			} catch (NullPointerException npe) {
				// Ignore errors during cleanup
			} catch (Exception npe) {
				// Ignore errors during cleanup
			}
		}
	}

	public int computeRotation(int degrees, boolean backCamera) {
		// Example: at 0 degrees the back camera gets 90, and the front gets (360 - 90) % 360 =
		// 270. At 90 degrees both get 0, and at 270 both get 180. The front value is mirrored.
		int rotation = (defaultRotation - degrees + 360) % 360;
		if (!backCamera) {
			rotation = (360 - rotation) % 360;
		}
		return rotation;
	}

	public Bitmap cropSquare(Bitmap source) {
		// Crops a centered square whose side is the shorter edge. Example: 3000x4000 gives side
		// 3000 at startX 0, startY 500. 4000x3000 gives side 3000 at startX 500, startY 0. The
		// negative offset along the shorter axis is clamped to 0.
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		int cropSize = sourceHeight > sourceWidth ? sourceWidth : sourceHeight;

		int cropHeight = sourceHeight > sourceWidth ? sourceHeight
				- (sourceHeight - sourceWidth) : sourceHeight;

		int startX = (sourceWidth - sourceHeight) / 2;
		if (startX < 0) {
			startX = 0;
		}
		int startY = (sourceHeight - sourceWidth) / 2;
		if (startY < 0) {
			startY = 0;
		}

		return Bitmap.createBitmap(source, startX, startY, cropSize, cropHeight);
	}

	public Bitmap videoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	public void checkPermissions() {
		// Calls initApp only when all four permissions are already granted. Otherwise it requests
		// all four, and onRequestPermissionsResult then calls initApp or finishes.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			initApp();
		} else {
			if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
					&& !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
					&& !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
					&& shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			}

			requestPermissions(new String[] { Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_PERMISSIONS);
		}
	}

	public void updateModeIcons(int mode) {

		// The current mode's icon gets alpha 255 and the others 64, and the shutter drawable is
		// swapped. Video hides the timer count, while the photo modes show it when timerSeconds >
		// 0. The thumbnail comes from the last file of that kind when it can be read, or else it
		// is hidden. Photos pass kind 11, which showMediaThumbnail treats like any value other
		// than 12.
		switch (mode) {

		case 0:
			timerCountText.setVisibility(View.INVISIBLE);
			shutterButton.setBackgroundResource(R.drawable.shutter_video);
			videoModeIcon.setImageAlpha(255);
			photoModeIcon.setImageAlpha(64);
			squareModeIcon.setImageAlpha(64);
			if (videoFile != null && videoFile.exists() && videoFile.canRead()) {
				showMediaThumbnail(videoFile.getAbsolutePath(), 12, false);
				break;
			}
			thumbnail.setVisibility(View.INVISIBLE);
			break;

		case 1:
			if (timerSeconds > 0) {
				timerCountText.setText(String.valueOf(timerSeconds));
				timerCountText.setVisibility(View.VISIBLE);
			} else {
				timerCountText.setVisibility(View.INVISIBLE);
			}
			shutterButton.setBackgroundResource(R.drawable.shutter_camera);
			videoModeIcon.setImageAlpha(64);
			photoModeIcon.setImageAlpha(255);
			squareModeIcon.setImageAlpha(64);
			if (photoFile != null && photoFile.exists() && photoFile.canRead()) {
				showMediaThumbnail(photoFile.getAbsolutePath(), 11, false);
				break;
			}
			thumbnail.setVisibility(View.INVISIBLE);
			break;

		case 2:
			if (timerSeconds > 0) {
				timerCountText.setText(String.valueOf(timerSeconds));
				timerCountText.setVisibility(View.VISIBLE);
			} else {
				timerCountText.setVisibility(View.INVISIBLE);
			}
			shutterButton.setBackgroundResource(R.drawable.shutter_camera);
			videoModeIcon.setImageAlpha(64);
			photoModeIcon.setImageAlpha(64);
			squareModeIcon.setImageAlpha(255);
			if (photoFile != null && photoFile.exists() && photoFile.canRead()) {
				showMediaThumbnail(photoFile.getAbsolutePath(), 11, false);
				break;
			}
			thumbnail.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	public void sleepMillis(long ms) {
		// An interrupt ends the sleep early and is swallowed.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public void setSceneMode(Camera camera) {
		// Focus modes 0 and 1 ask for the auto scene. Mode 2 asks for HDR and falls back to auto
		// when HDR is not listed. Nothing changes when the camera lists no scene modes or lacks
		// the one asked for.
		Camera.Parameters parameters = camera.getParameters();
		List<String> supportedSceneModes = parameters.getSupportedSceneModes();
		try {
			switch (focusMode) {
			case 0:
			case 1:
				if (supportedSceneModes != null
						&& supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
					activeCamera.setParameters(parameters);
				}
				break;

			case 2:
				if (supportedSceneModes != null
						&& supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_HDR)) {
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_HDR);
					activeCamera.setParameters(parameters);
					break;
				}
				if (supportedSceneModes != null
						&& supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
					activeCamera.setParameters(parameters);
				}
				break;

			default:
				break;
			}
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void initZoom(Camera camera, int zoom) {
		// Reads maxZoom and sets the zoom only while the current zoomLevel lies within 0..maxZoom.
		// The parameters are committed in either case. On an error, maxZoom keeps its earlier
		// value.
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				maxZoom = parameters.getMaxZoom();
				if (zoomLevel >= 0 && zoomLevel <= maxZoom) {
					parameters.setZoom(zoom);
				}
			} else {
				maxZoom = -1;
			}
			camera.setParameters(parameters);
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void configureCamera(Camera camera, int cameraId, boolean selectedPhotoMode) {
		// Sets the focus mode first, then zoom, exposure range, flash, face detection and picture
		// size. The preview size comes last because setPreviewSize matches photoHeight, which
		// setPictureSize may have just chosen. The scene mode is set only for the back camera.
		// Callers stop the preview before this and start it after.
		setFocusMode(camera, selectedPhotoMode);
		initZoom(camera, zoomLevel);
		readExposureRange(camera);
		setFlashMode(camera);
		setFaceDetection(camera, backCamera);
		setPictureSize(camera, backCamera);
		setPreviewSize(camera);
		if (backCamera) {
			setSceneMode(camera);
		}
	}

	public void setFaceDetection(Camera camera, boolean backCamera) {
		// Face detection runs only on the front camera. On the back camera it is stopped and the
		// listener removed.
		Camera.Parameters parameters = camera.getParameters();
		if (!backCamera && parameters.getMaxNumDetectedFaces() >= 1) {
			faceDetectionOn = true;
		} else {
			camera.stopFaceDetection();
			camera.setFaceDetectionListener(null);
			faceDetectionOn = false;
		}
	}

	// Show a toast only if the camera is still active
	public void showToast(String message) {
		if (activeCamera != null) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	// Display help/adjust text with fade-out animation
	public void showHelpText(String label, boolean isMode) {
		// Clears earlier text and animations, then reuses the shared fade: a 500 ms delay, then a
		// 500 ms fade. isMode selects the help views and otherwise the adjust views, and the
		// orientation picks the portrait or landscape one. fadeOutAnimation is created in
		// onResume, so this needs onResume to have run.
		clearHelpText();
		fadeOutAnimation.setStartOffset(500L);
		fadeOutAnimation.setDuration(500L);
		if (isMode) {
			if (isPortrait) {
				helpTextPortrait.setText(label);
				helpTextPortrait.startAnimation(fadeOutAnimation);
			} else {
				helpTextLandscape.setText(label);
				helpTextLandscape.startAnimation(fadeOutAnimation);
			}
		} else if (isPortrait) {
			adjustTextPortrait.setText(label);
			adjustTextPortrait.startAnimation(fadeOutAnimation);
		} else {
			adjustTextLandscape.setText(label);
			adjustTextLandscape.startAnimation(fadeOutAnimation);
		}
	}

	// Show or hide all control buttons at once
	void setControlsVisible(boolean visible) {
		// setWillNotDraw is toggled along with visibility so that the hidden wheel skips drawing.
		if (visible) {
			settingsButton.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			adjustWheel.setWillNotDraw(false);
			adjustWheel.setVisibility(View.VISIBLE);
			adjustControlLayout.setVisibility(View.VISIBLE);
			bottomBoxLayout.setVisibility(View.VISIBLE);
		} else {
			settingsButton.setVisibility(View.INVISIBLE);
			exitButton.setVisibility(View.INVISIBLE);
			adjustWheel.setWillNotDraw(true);
			adjustWheel.setVisibility(View.INVISIBLE);
			adjustControlLayout.setVisibility(View.INVISIBLE);
			bottomBoxLayout.setVisibility(View.INVISIBLE);
		}
	}

	// Draws square-mode letterbox bars and optional date/time stamp on the
	// overlay surface
	public void drawStamp(boolean showStamp, boolean turnOff) {
		// Square-mode overlay. It does nothing when there is no holder or surface or lockCanvas
		// returns null, and it first clears the old frame to full transparency. Each bar is (H -
		// min(W,H)) / 2 high, so 1080x1920 gives 420 px top and bottom around a 1080 square. Text
		// size scales with the square side: 1080 / 374.4 ≈ 2.88, giving 46 px.
		if (stampHolder != null && stampHolder.getSurface() != null) {
			Canvas canvas = stampHolder.lockCanvas(null);
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				int screenWidth = getLayoutSize().x;
				int screenHeight = getLayoutSize().y;
				int squareSide;
				if (screenWidth <= screenHeight) {
					squareSide = screenWidth;
				} else {
					squareSide = screenHeight;
				}
				int letterboxTop = Math.round((screenHeight - squareSide) / 2);
				final float scaledDensity = squareSide / 374.4f;
				final int textSize = (int) (16 * scaledDensity);

				// A new Paint draws in opaque black by default, so the bars are black.
				Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				backgroundPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(new Rect(0, 0, screenWidth, letterboxTop), backgroundPaint);

				Paint bottomBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
				bottomBackground.setStyle(Paint.Style.FILL);
				canvas.drawRect(new Rect(0, screenHeight - letterboxTop, screenWidth, screenHeight), bottomBackground);

				// The stamp is drawn only when it is asked for and not turned off and some flag is
				// set. Text is drawn only at rotation 0 or 90.
				if (showStamp && !turnOff
						&& (stampFlags[0] || stampFlags[1] || stampFlags[2] || stampFlags[3] || stampFlags[4])) {
					// stampOpacity is a percentage turned into an alpha value; 50 gives 50 * 255 /
					// 100 = 127 with integer division.
					int shadowAlpha = Math.round(stampOpacity * 255 / 100);
					Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					shadowPaint.setStyle(Paint.Style.FILL);
					shadowPaint.setColor(Color.BLACK);
					shadowPaint.setAlpha(shadowAlpha);
					if (displayRotation == 0 || displayRotation == 90) {
						// With a square side of 1080 the scale is about 2.88, giving a margin of 6
						// px and a text margin of 9 px.
						int margin = (int) (2.0f * scaledDensity + 0.5f);
						int textMargin = (int) (scaledDensity * 3.0f + 0.5f);
						if (isPortrait) {
							// In portrait the text is right-aligned at xPos with its baseline
							// textMargin above the bottom bar. The shadow box spans the text
							// width, from lineHeight above the baseline to 8 px below it.
							int xPos = screenWidth - margin;
							int yPos = screenHeight - letterboxTop - textMargin;
							if (stampFlags[0]) {
								Paint dateTextPaint = new Paint();
								dateTextPaint.setAntiAlias(true);
								dateTextPaint.setTypeface(stampTypeface);
								dateTextPaint.setTextSize(textSize);
								int lineHeight = textHeight(dateTextPaint, stampText);
								canvas.drawRect(xPos - (int) dateTextPaint.measureText(stampText),
										yPos - lineHeight, xPos, yPos + 8, shadowPaint);
								dateTextPaint.setColor(formatter.colors[stampColorIndex]);
								dateTextPaint.setTextAlign(Paint.Align.RIGHT);
								canvas.drawText(stampText, xPos, yPos, dateTextPaint);
							}
						} else {
							int yPos = screenHeight - letterboxTop - textMargin;
							if (stampFlags[0]) {
								// In landscape the canvas turns by displayRotation around (margin,
								// yPos), so text right-aligned at margin runs along the turned
								// edge. save and restore confine the rotation to this text.
								canvas.save();
								Paint dateTextPaint = new Paint();
								dateTextPaint.setAntiAlias(true);
								dateTextPaint.setTypeface(stampTypeface);
								dateTextPaint.setTextSize(textSize);
								int lineHeight = textHeight(dateTextPaint, stampText);
								canvas.rotate(displayRotation, margin, yPos);
								canvas.drawRect(margin - (int) dateTextPaint.measureText(stampText),
										yPos - lineHeight, margin, yPos + 8, shadowPaint);
								dateTextPaint.setColor(formatter.colors[stampColorIndex]);
								dateTextPaint.setTextAlign(Paint.Align.RIGHT);
								canvas.drawText(stampText, margin, yPos, dateTextPaint);
								canvas.restore();
							}
						}
					}
				}
				// The canvas is posted even when no stamp was drawn, so the new bars replace the
				// previous frame.
				stampHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void initPreviewSurfaces() {
		// Both holders use this activity as their callback, and the surface callbacks tell them
		// apart by identity. The translucent format and media-overlay z-order put the stamp
		// surface above the preview, so the preview shows through its clear pixels.
		previewView = (SurfaceView) findViewById(R.id.snap_preview);
		previewHolder = previewView.getHolder();
		previewHolder.addCallback(this);

		stampView = (SurfaceView) findViewById(R.id.stamp_view);
		stampHolder = stampView.getHolder();
		stampHolder.addCallback(this);
		stampHolder.setFormat(PixelFormat.TRANSLUCENT);
		stampView.setZOrderMediaOverlay(true);
	}

	void drawStampForMode(int mode, boolean turnOff) {
		// Rebuilds the text on each call so the time shown is current. Video mode draws only bars
		// from the video ratio, photo mode draws bars and stamp from the photo ratio, and square
		// mode uses drawStamp.
		stampText = buildStampText();
		if (stampSurfaceReady) {
			switch (mode) {
			case 0:
				drawStampAspect(false, turnOff);
				break;
			case 1:
				drawStampAspect(true, turnOff);
				break;
			case 2:
				drawStamp(true, turnOff);
				break;
			default:
				break;
			}
		}
	}

	public void readExposureRange(Camera camera) {
		// AE lock is flagged only when it is supported and the exposure range is not 0..0. A
		// camera that reports 0..0 offers no exposure compensation.
		Camera.Parameters parameters = camera.getParameters();
		minExposure = parameters.getMinExposureCompensation();
		maxExposure = parameters.getMaxExposureCompensation();
		if (parameters.isAutoExposureLockSupported() && (minExposure != 0 || maxExposure != 0)) {
			aeLockSupported = true;
		} else {
			aeLockSupported = false;
		}
	}

	public void setPictureSize(Camera camera, boolean photoMode) {
		Camera.Parameters parameters = camera.getParameters();

		// Chooses a size only when none is stored, meaning either dimension is below 1; otherwise
		// the saved size stays. The candidates are already trimmed to ratios a preview can show.
		// The tiers, tried in order, each need the ratio within 0.05 of the layout plus: width
		// within 240 of 1920, height within 120 of 1440, height within 240 of 1152, height within
		// 120 of 1600, width within 240 of 1280, and height within 240 of 720. Within a tier the
		// first size in list order wins.
		if (photoWidth < 1 || photoHeight < 1) {
			final List<Camera.Size> photoSizes = getPictureSizes(camera);
			final double aspect = getAspectRatio();
			Camera.Size picked = null;
			int i;
			for (i = 0; i < photoSizes.size(); i++) {
				// Example: aspect 1.78 with 4000x2250 and 1920x1080 listed. 4000 is 2080 away from
				// 1920, so 1920x1080 is taken in this first tier.
				if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).width - 1920) <= 240) {
					picked = photoSizes.get(i);
					break;
				}
			}
			if (picked == null) {
				for (i = 0; i < photoSizes.size(); i++) {
					if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).height - 1440) <= 120) {
						picked = photoSizes.get(i);
						break;
					}
				}
			}
			if (picked == null) {
				for (i = 0; i < photoSizes.size(); i++) {
					if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).height - 1152) <= 240) {
						picked = photoSizes.get(i);
						break;
					}
				}
			}
			if (picked == null) {
				for (i = 0; i < photoSizes.size(); i++) {
					if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).height - 1600) <= 120) {
						picked = photoSizes.get(i);
						break;
					}
				}
			}
			if (picked == null) {
				for (i = 0; i < photoSizes.size(); i++) {
					if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).width - 1280) <= 240) {
						picked = photoSizes.get(i);
						break;
					}
				}
			}
			if (picked == null) {
				for (i = 0; i < photoSizes.size(); i++) {
					if (Math.abs(aspect - ((double) photoSizes.get(i).width / photoSizes.get(i).height)) <= 0.05 && Math.abs(photoSizes.get(i).height - 720) <= 240) {
						picked = photoSizes.get(i);
						break;
					}
				}
			}
			if (picked == null) {
				// When no tier matches, the first remaining entry is used.
				picked = photoSizes.get(0);
			}
			photoWidth = picked.width;
			photoHeight = picked.height;

			// The choice is saved under the back or front keys so that onResume and switchCamera
			// restore it without searching again.
			SharedPreferences.Editor sharedPreferencesEditor = getApplicationContext()
					.getSharedPreferences("USER_OPTION", MODE_PRIVATE).edit();
			if (backCamera) {
				sharedPreferencesEditor.putInt("<PHOTO_SIZE_WIDTH>", photoWidth);
				sharedPreferencesEditor.putInt("<PHOTO_SIZE_HEIGHT>", photoHeight);
			} else {
				sharedPreferencesEditor.putInt("<FRONT_PHOTO_SIZE_WIDTH>", photoWidth);
				sharedPreferencesEditor.putInt("<FRONT_PHOTO_SIZE_HEIGHT>", photoHeight);
			}
			sharedPreferencesEditor.commit();
		}

		try {
			// Only a positive size is applied, and errors are ignored.
			if (photoWidth > 0 && photoHeight > 0) {
				parameters.setPictureSize(photoWidth, photoHeight);
				camera.setParameters(parameters);
			}
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void deleteMediaFile(String filePath) {
		// Removes the image-table rows whose DATA column equals the path. Errors are ignored.
		try {
			getApplicationContext().getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?",
					new String[] { new File(filePath).getPath() });
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	// Draws letterbox bars for the photo or video aspect ratio and, for
	// photos, the date/time stamp
	public void drawStampAspect(boolean show, boolean turnOff) {
		// Works like drawStamp, but the bar height comes from the media ratio: contentHeight =
		// (width / height) * screenWidth, with the photo size when show is true and the video size
		// otherwise. Example: a 1080x1920 screen with photo 1440x1080 gives 1440, so each bar is
		// (1920 - 1440) / 2 = 240 px. A 16:9 size fills the screen and leaves no bars, and taller
		// content is clamped to the screen height.
		if (stampHolder != null && stampHolder.getSurface() != null) {
			Canvas canvas = stampHolder.lockCanvas(null);
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				int screenWidth = getLayoutSize().x;
				int screenHeight = getLayoutSize().y;

				int contentHeight = (int) ((show ? (float) photoWidth / photoHeight
						: (float) videoWidth / videoHeight) * screenWidth);
				int letterboxTop = Math.round((screenHeight
						- (contentHeight > screenHeight ? screenHeight : contentHeight)) / 2);
				int squareSide;
				if (screenWidth <= screenHeight) {
					squareSide = screenWidth;
				} else {
					squareSide = screenHeight;
				}
				final float scaledDensity = squareSide / 374.4f;
				final int textSize = (int) (16 * scaledDensity);

				Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				backgroundPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(new Rect(0, 0, screenWidth, letterboxTop), backgroundPaint);

				Paint bottomBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
				bottomBackground.setStyle(Paint.Style.FILL);
				canvas.drawRect(new Rect(0, screenHeight - letterboxTop, screenWidth, screenHeight), bottomBackground);

				// With show false, as in video mode, only the bars are drawn.
				if (show && !turnOff
						&& (stampFlags[0] || stampFlags[1] || stampFlags[2] || stampFlags[3] || stampFlags[4])) {
					int shadowAlpha = Math.round(stampOpacity * 255 / 100);
					Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					shadowPaint.setStyle(Paint.Style.FILL);
					shadowPaint.setColor(Color.BLACK);
					shadowPaint.setAlpha(shadowAlpha);
					if (displayRotation == 0 || displayRotation == 90) {
						int margin = (int) (2.0f * scaledDensity + 0.5f);
						int textMargin = (int) (scaledDensity * 3.0f + 0.5f);
						if (isPortrait) {
							int xPos = screenWidth - margin;
							int yPos = screenHeight - letterboxTop - textMargin;
							if (stampFlags[0]) {
								Paint dateTextPaint = new Paint();
								dateTextPaint.setAntiAlias(true);
								dateTextPaint.setTypeface(stampTypeface);
								dateTextPaint.setTextSize(textSize);
								int lineHeight = textHeight(dateTextPaint, stampText);
								canvas.drawRect(xPos - (int) dateTextPaint.measureText(stampText),
										yPos - lineHeight, xPos, yPos + 8, shadowPaint);
								dateTextPaint.setColor(formatter.colors[stampColorIndex]);
								dateTextPaint.setTextAlign(Paint.Align.RIGHT);
								canvas.drawText(stampText, xPos, yPos, dateTextPaint);
							}
						} else {
							int yPos = screenHeight - letterboxTop - textMargin;
							if (stampFlags[0]) {
								canvas.save();
								Paint dateTextPaint = new Paint();
								dateTextPaint.setAntiAlias(true);
								dateTextPaint.setTypeface(stampTypeface);
								dateTextPaint.setTextSize(textSize);
								int lineHeight = textHeight(dateTextPaint, stampText);
								canvas.rotate(displayRotation, margin, yPos);
								canvas.drawRect(margin - (int) dateTextPaint.measureText(stampText),
										yPos - lineHeight, margin, yPos + 8, shadowPaint);
								dateTextPaint.setColor(formatter.colors[stampColorIndex]);
								dateTextPaint.setTextAlign(Paint.Align.RIGHT);
								canvas.drawText(stampText, margin, yPos, dateTextPaint);
								canvas.restore();
							}
						}
					}
				}
				stampHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public boolean setColorEffect(Camera camera, int effectMode) {
		// Effect 0 is none, 1 is mono and 2 is sepia. The result is read back from the same
		// parameters object just committed, so true means effectMode was 0 to 2 and setParameters
		// did not throw. Any other value commits unchanged parameters and returns false.
		boolean success = false;
		Camera.Parameters parameters = camera.getParameters();
		try {

			switch (effectMode) {
			case 0:
				parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
				break;
			case 1:
				parameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
				break;
			case 2:
				parameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
				break;
			default:
				break;
			}

			camera.setParameters(parameters);

			switch (effectMode) {
			case 0:
				if (parameters.getColorEffect().equals(Camera.Parameters.EFFECT_NONE)) {
					success = true;
				}
				break;
			case 1:
				if (parameters.getColorEffect().equals(Camera.Parameters.EFFECT_MONO)) {
					success = true;
				}
				break;
			case 2:
				if (parameters.getColorEffect().equals(Camera.Parameters.EFFECT_SEPIA)) {
					success = true;
				}
				break;
			default:
				break;
			}

		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
		return success;
	}

	public List<Camera.Size> getPictureSizes(Camera camera) {
		// Returns the supported picture sizes after filterSizesByPreview has trimmed them in
		// place.
		List<Camera.Size> sizeList = camera.getParameters().getSupportedPictureSizes();
		filterSizesByPreview(camera, sizeList);
		return sizeList;
	}

	public void switchCamera() {

		int newId;

		if (backCamera) {
			newId = findFrontCameraId();
		} else {
			newId = findBackCameraId();
		}

		if (newId >= 0) {
			releaseRecorder();
			videoRecording = false;

			releaseCamera();
			if (backCamera) {
				backCamera = false;
			} else {
				backCamera = true;
			}

			// The hint is recomputed because the front camera's value is mirrored.
			cameraOrientationHint = computeRotation(displayRotation, backCamera);

			// Each facing has its own stored sizes. A photo width of 0 makes setPictureSize,
			// reached through configureCamera below, pick and save one.
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE);
			if (backCamera) {
				photoWidth = sharedPreferences.getInt("<PHOTO_SIZE_WIDTH>", 0);
				photoHeight = sharedPreferences.getInt("<PHOTO_SIZE_HEIGHT>", 0);
				videoWidth = sharedPreferences.getInt("<VIDEO_SIZE_WIDTH>", 1280);
				videoHeight = sharedPreferences.getInt("<VIDEO_SIZE_HEIGHT>", 720);
			} else {
				photoWidth = sharedPreferences.getInt("<FRONT_PHOTO_SIZE_WIDTH>", 0);
				photoHeight = sharedPreferences.getInt("<FRONT_PHOTO_SIZE_HEIGHT>", 0);
				videoWidth = sharedPreferences.getInt("<FRONT_VIDEO_SIZE_WIDTH>", 1280);
				videoHeight = sharedPreferences.getInt("<FRONT_VIDEO_SIZE_HEIGHT>", 720);
			}
			if (photoWidth == videoWidth && photoHeight == videoHeight) {
				photoSizeEqualsVideo = true;
			} else {
				photoSizeEqualsVideo = false;
			}

			// Follows the same open, configure and start steps as surfaceChanged: the face
			// listener is attached before startPreview and detection starts after it, because
			// startFaceDetection needs a running preview. Any failure releases the camera and
			// leaves activeCamera null.
			try {
				cameraId = newId;
				activeCamera = Camera.open(cameraId);
				activeCamera.setDisplayOrientation(90);
				if (captureMode == 0) {
					configureCamera(activeCamera, cameraId, false);
				} else {
					configureCamera(activeCamera, cameraId, true);
				}
				activeCamera.setPreviewDisplay(previewHolder);
				setFocusMoveListener(activeCamera);
				if (faceDetectionOn) {
					activeCamera.setFaceDetectionListener(faceListener);
				}
				activeCamera.startPreview();
				previewStarted = true;
				if (faceDetectionOn) {
					activeCamera.startFaceDetection();
				}
			} catch (IOException e) {
				activeCamera.release();
				activeCamera = null;
			} catch (Exception e) {
				if (activeCamera != null) activeCamera.release();
				activeCamera = null;
			}
		}
	}

	public void setZoom(Camera camera, int zoom) {
		// Only levels from 0 to maxZoom are applied. With maxZoom at -1, no level passes.
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (zoom >= 0 && zoom <= maxZoom) {
				parameters.setZoom(zoom);
				camera.setParameters(parameters);
			}
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void setFocusMode(Camera camera, boolean photoMode) {
		// Photo mode prefers continuous picture, then auto. Video mode prefers continuous video,
		// then auto. Moving from a continuous mode to auto first cancels the running focus. If
		// neither mode is listed, the focus mode stays the same but the parameters are still
		// committed.
		Camera.Parameters parameters = camera.getParameters();
		try {
			if (photoMode) {
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						camera.cancelAutoFocus();
					}
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			} else if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					camera.cancelAutoFocus();
				}
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(parameters);
		} catch (OutOfMemoryError | NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void resetZoom() {
		// Moves the wheel back to zoomWheelPosition only when zoom is supported. The stored
		// exposure position and index go back to 0, but the camera's exposure compensation is not
		// set here.
		try {
			if (maxZoom >= 0) {
				adjustWheel.setPosition(zoomWheelPosition, true);
			}
			exposureWheelPosition = 0.0F;
			exposureIndex = 0;
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public void setPreviewSize(Camera camera) {
		// Chooses the preview size in four passes: closest height to photoHeight at the layout
		// ratio, then any size at that ratio, then any size with at least the photo's area, then
		// the largest area. Passes two and three scan backwards and overwrite, so they end on the
		// lowest matching index. Example: photo 1920x1080, aspect 1.78, previews 1920x1080 and
		// 1280x720: the first pass takes 1920x1080.
		Camera.Parameters parameters = camera.getParameters();
		final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		final double aspect = getAspectRatio();

		Camera.Size picked = pickSizeByAspectAndHeight(previewSizes, aspect, photoHeight);

		if (picked == null) {
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				if (Math.abs((double) previewSizes.get(i).width / previewSizes.get(i).height - aspect) <= 0.05) {
					picked = previewSizes.get(i);
				}
			}
		}

		if (picked == null) {
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				if (previewSizes.get(i).height * previewSizes.get(i).width >= photoWidth * photoHeight) {
					picked = previewSizes.get(i);
				}
			}
		}

		if (picked == null) {
			picked = previewSizes.get(0);

			for (int i = 1; i < previewSizes.size(); i++) {
				if (previewSizes.get(i).height * previewSizes.get(i).width > picked.width * picked.height) {
					picked = previewSizes.get(i);
				}
			}
		}

		if (picked != null) {
			try {
				parameters.setPreviewSize(picked.width, picked.height);
				camera.setParameters(parameters);
			} catch (NullPointerException npe) {
			} catch (Exception npe) {
			}
		}
	}

	public void setExposureCompensation(Camera camera, int value) {
		// The camera accepts only values within the range that readExposureRange stores in
		// minExposure and maxExposure. A rejected value makes setParameters throw, and the error
		// is ignored.
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setExposureCompensation(value);
			camera.setParameters(parameters);
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	public int getLanguageIndex() {
		String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		if (language.equals("ja")) {
			return 1;
		} else if (language.equals("ko")) {
			return 2;
		} else if (language.equals("zh")) {
			return 3;
		}
		return 0;
	}

	public void setFlashMode(Camera camera) {
		// Flash settings apply only to a back camera with flash hardware. Modes 0 to 3 become off,
		// on, auto and red-eye, each only when the camera lists it. Other values or unlisted modes
		// leave the flash as it is.
		if (hasFlash && backCamera && camera.getParameters() != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();

				if (supportedFlashModes != null) {
					switch (flashMode) {
					case 0:
						if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(parameters);
						}
						break;
					case 1:
						if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
							camera.setParameters(parameters);
						}
						break;
					case 2:
						if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
							camera.setParameters(parameters);
						}
						break;
					case 3:
						if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
							parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
							camera.setParameters(parameters);
						}
						break;
					default:
						break;
					}
				}
			} catch (OutOfMemoryError | NullPointerException npe) {
			} catch (Exception npe) {
			}
		}
	}

	public void clearHelpText() {
		// Empties the help and adjust texts and stops their animations, along with those of the
		// two recording indicators.
		modeLabel = "";
		recordingPortrait.clearAnimation();
		recordingLandscape.clearAnimation();
		helpTextPortrait.clearAnimation();
		helpTextLandscape.clearAnimation();
		helpTextPortrait.setText("");
		helpTextLandscape.setText("");
		adjustTextPortrait.clearAnimation();
		adjustTextLandscape.clearAnimation();
		adjustTextPortrait.setText("");
		adjustTextLandscape.setText("");
	}

	public void turnTorchOn(Camera camera) {
		// Sets torch mode when the camera lists it; toggleFlash uses this for a steady light.
		if (camera.getParameters() != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();
				if (supportedFlashModes != null
						&& supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
				}
			} catch (NullPointerException npe) {
			} catch (Exception npe) {
			}
		}
	}

	public void cleanupViews() {
		// Called only from onBackPressed, just before the process exits. It clears the static file
		// references and appContext, detaches backgrounds and drawables, nulls view fields and
		// cancels the four animations. Methods such as onTouchEvent use the nulled views, so
		// calling this while the activity keeps running would make them throw.
		photoDir = null;
		photoFile = null;
		videoFile = null;
		srtFile = null;

		switchButton.setBackgroundResource(0);
		effectButton.setBackgroundResource(0);
		soundButton.setBackgroundResource(0);
		flashButton.setBackgroundResource(0);
		timerButton.setBackgroundResource(0);
		zoomButton.setBackgroundResource(0);
		exposureButton.setBackgroundResource(0);
		moreButton.setBackgroundResource(0);
		focusModeButton.setBackgroundResource(0);
		settingsButton.setBackgroundResource(0);
		exitButton.setBackgroundResource(0);
		recordingPortrait.setBackgroundResource(0);
		recordingLandscape.setBackgroundResource(0);
		shutterButton.setBackgroundResource(0);
		thumbnail.setImageDrawable(null);
		thumbnail = null;
		focusRing.setImageDrawable(null);
		focusRing = null;
		touchRing.setImageDrawable(null);
		touchRing = null;
		videoModeIcon.setImageDrawable(null);
		videoModeIcon = null;
		photoModeIcon.setImageDrawable(null);
		photoModeIcon = null;
		squareModeIcon.setImageDrawable(null);
		squareModeIcon = null;

		timerCountText = null;

		helpTextPortrait = null;
		helpTextLandscape = null;
		adjustTextPortrait = null;
		adjustTextLandscape = null;

		if (timerAnimation != null) {
			timerAnimation.cancel();
			timerAnimation = null;
		}

		if (clickAnimation != null) {
			clickAnimation.cancel();
			clickAnimation = null;
		}

		if (fadeOutAnimation != null) {
			fadeOutAnimation.cancel();
			fadeOutAnimation = null;
		}

		if (blinkAnimation != null) {
			blinkAnimation.cancel();
			blinkAnimation = null;
		}

		appContext = null;

		// The thumbnail bitmaps are recycled only when the activity was not started for intent
		// capture.
		if (!fromIntentCapture) {
			if (thumbBitmap != null) {
				thumbBitmap.recycle();
				thumbBitmap = null;
			}
			if (videoThumbBitmap != null) {
				videoThumbBitmap.recycle();
				videoThumbBitmap = null;
			}
		}
	}

	public void turnFlashOff(Camera camera) {
		if (camera.getParameters() != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			} catch (NullPointerException npe) {
			} catch (Exception npe) {
			}
		}
	}

	public void toggleFlash(Camera camera) {
		// On a back camera with flash, switches between torch and off, with flashOn tracking the
		// state. A null camera, a camera without flash or the front camera changes nothing.
		if (camera != null && hasFlash && backCamera) {
			if (flashOn) {
				turnFlashOff(camera);
				flashOn = false;
			} else {
				turnTorchOn(camera);
				flashOn = true;
			}
		}
	}

	public boolean setContinuousPictureFocus(Camera camera) {
		// Returns true when continuous picture is listed and committed, and false when it is not
		// or any error occurs. Callers use the result to pick the matching autofocus callback.
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
				return true;
			}
		} catch (OutOfMemoryError | NullPointerException npe) {
		} catch (Exception npe) {
		}
		return false;
	}

	public boolean setAutoFocus(Camera camera) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			// Moving away from continuous picture cancels the running focus before auto is set.
			// setMacroFocus below follows the same pattern for macro.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				if (parameters.getFocusMode().equals(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					camera.cancelAutoFocus();
				}
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
				return true;
			}
		} catch (OutOfMemoryError | NullPointerException npe) {
		} catch (Exception npe) {
		}
		return false;
	}

	public boolean setMacroFocus(Camera camera) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_MACRO)) {
				if (parameters.getFocusMode().equals(
						Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					camera.cancelAutoFocus();
				}
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				camera.setParameters(parameters);
				return true;
			}
		} catch (OutOfMemoryError | NullPointerException npe) {
		} catch (Exception npe) {
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code goes to the default case and is ignored.
		switch (requestCode) {
		default:
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// After super, cleanupViews runs, the decor view goes to ViewRecycler.recycle, and a GC is
		// requested. finishAffinity closes the task's activities, and System.exit ends the
		// process, so the next launch starts again with fresh static fields.
		super.onBackPressed();
		cleanupViews();
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();
		finishAffinity();
		System.exit(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snaptime_activity);
		// appContext is set here before initApp, which reads it.
		appContext = this;

		gestureDetector = new GestureDetector(getBaseContext(), this);

		Intent intent = getIntent();

		// A launch with any of these six actions counts as intent capture. EXTRA_OUTPUT, when
		// present, is kept in outputUri.
		if (intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)
				|| intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE_SECURE)
				|| intent.getAction().equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
				|| intent.getAction().equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
				|| intent.getAction().equals(MediaStore.INTENT_ACTION_VIDEO_CAMERA)
				|| intent.getAction().equals(MediaStore.ACTION_VIDEO_CAPTURE)) {

			fromIntentCapture = true;
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				outputUri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
			}

		} else {
			fromIntentCapture = false;
		}

		// A device without camera hardware finishes the activity.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			finish();
		}
		// Runtime permission checks apply from API level 23, the first above LOLLIPOP_MR1. Earlier
		// versions go straight to initApp.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			checkPermissions();
		} else {
			initApp();
		}
	}

	@Override
	protected void onDestroy() {

		// Disconnects the scanner and removes this activity from both surface holders so no
		// surface event arrives after destruction, then drops the layout references.
		if (scanner != null) {
			scanner.disconnect();
			scanner = null;
		}

		if (gestureDetector != null) {
			gestureDetector = null;
		}

		if (stampView != null) {
			stampView.getHolder().removeCallback(this);
		}
		stampHolder = null;
		stampView = null;

		if (previewView != null) {
			previewView.getHolder().removeCallback(this);
		}
		previewHolder = null;
		previewView = null;

		adjustControlLayout = null;
		bottomBoxLayout = null;
		helpLayoutPortrait = null;
		helpLayoutLandscape = null;
		snapTimeLayout = null;

		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A fling is ignored without both events, without a camera, while recording or counting
		// down, or before the overlay surface exists.
		if (e1 == null || e2 == null) {
			return false;
		}

		if (activeCamera == null || videoRecording || timerActive) {
			return false;
		}

		if (stampHolder == null || stampHolder.getSurface() == null) {
			return false;
		}

		int screenWidth = getLayoutSize().x;
		int screenHeight = getLayoutSize().y;
		// Bands above and below the centered square; 1080x1920 gives 420 px. A fling that starts
		// inside a band is ignored. The minimum velocity is scaled by density.
		int letterboxTop = Math.round((screenHeight - (screenWidth > screenHeight ? screenHeight : screenWidth)) / 2);
		float minVelocity = getResources().getDisplayMetrics().density * swipeMinVelocity;

		if (e1.getY() < letterboxTop || e1.getY() > screenHeight - letterboxTop) {
			return false;
		}

		try {
			// In portrait, any fling that passes the guards ends touch focus and shows the focus
			// ring again. A left swipe steps video to photo to square, a right swipe steps back,
			// and vertical swipes switch camera. Each direction is rejected when the drift across
			// it exceeds 120 px.
			if (isPortrait) {
				touchFocusActive = false;
				focusInProgress = false;
				touchRing.setVisibility(View.INVISIBLE);
				focusRing.setVisibility(View.VISIBLE);

				if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > minVelocity) {
					if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath) {
						return false;
					}
					switch (captureMode) {
					case 0: // Video -> Photo
						captureMode = 1;
						drawStampForMode(captureMode, moreControlsShown);
						updateModeIcons(captureMode);
						modeLabel = getString(R.string.pref_camera_mode);
						// When photo and video sizes differ, the preview is stopped and the camera
						// reconfigured before restarting. captureMode is already 1 here, so
						// configureCamera gets photo mode. When the sizes match, only the focus
						// mode changes.
						if (!photoSizeEqualsVideo) {
							try {
								if (previewStarted) {
									activeCamera.stopPreview();
									previewStarted = false;
								}
								if (captureMode == 0) {
									configureCamera(activeCamera, cameraId, false);
								} else {
									configureCamera(activeCamera, cameraId, true);
								}
								activeCamera.setPreviewDisplay(previewHolder);
								setFocusMoveListener(activeCamera);
								activeCamera.startPreview();
								previewStarted = true;
								if (faceDetectionOn) {
									activeCamera.setFaceDetectionListener(faceListener);
									activeCamera.startFaceDetection();
								}
							} catch (IOException e) {
								activeCamera.release();
								activeCamera = null;
							} catch (Exception e) {
								activeCamera.release();
								activeCamera = null;
							}
							break;
						}
						setFocusMode(activeCamera, true);
						break;
					case 1: // Photo -> Square
						captureMode = 2;
						drawStampForMode(captureMode, moreControlsShown);
						updateModeIcons(captureMode);
						modeLabel = getString(R.string.pref_square_mode);
						break;
					case 2:
						modeLabel = "";
						// Square is the last mode in this direction, so the label is cleared and
						// nothing is shown.
						break;
					default:
						break;
					}
					showHelpText(modeLabel, true);
				} else if (e1.getY() - e2.getY() > swipeMinDistance && Math.abs(velocityY) > minVelocity) {
					if (Math.abs(e1.getX() - e2.getX()) > swipeMaxOffPath) {
						return false;
					}
					// Switching needs more than one camera. colorEffectIndex goes back to 0, and
					// the stamp is redrawn because the new camera's sizes set the bar heights.
					if (Camera.getNumberOfCameras() > 1) {
						colorEffectIndex = 0;
						switchCamera();
						drawStampForMode(captureMode, moreControlsShown);
					} else {
						showToast(getString(R.string.onecamera));
					}
				} else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > minVelocity) {
					if (Math.abs(e2.getY() - e1.getY()) > swipeMaxOffPath) {
						return false;
					}
					switch (captureMode) {
					case 0:
						modeLabel = "";
						break;
					case 1: // Photo -> Video
						captureMode = 0;
						drawStampForMode(captureMode, moreControlsShown);
						updateModeIcons(captureMode);
						modeLabel = getString(R.string.pref_video_mode);
						if (!photoSizeEqualsVideo) {
							try {
								if (previewStarted) {
									activeCamera.stopPreview();
									previewStarted = false;
								}
								if (captureMode == 0) {
									configureCamera(activeCamera, cameraId, false);
								} else {
									configureCamera(activeCamera, cameraId, true);
								}
								activeCamera.setPreviewDisplay(previewHolder);
								setFocusMoveListener(activeCamera);
								activeCamera.startPreview();
								previewStarted = true;
								if (faceDetectionOn) {
									activeCamera.setFaceDetectionListener(faceListener);
									activeCamera.startFaceDetection();
								}
							} catch (IOException e) {
								activeCamera.release();
								activeCamera = null;
							} catch (Exception e) {
								activeCamera.release();
								activeCamera = null;
							}
							break;
						}
						setFocusMode(activeCamera, false);
						break;
					case 2: // Square -> Photo
						captureMode = 1;
						drawStampForMode(captureMode, moreControlsShown);
						updateModeIcons(captureMode);
						modeLabel = getString(R.string.pref_camera_mode);
						break;
					default:
						break;
					}
					showHelpText(modeLabel, true);
				} else if (e2.getY() - e1.getY() > swipeMinDistance && Math.abs(velocityY) > minVelocity) {
					if (Math.abs(e2.getX() - e1.getX()) > swipeMaxOffPath) {
						return false;
					}
					if (Camera.getNumberOfCameras() > 1) {
						colorEffectIndex = 0;
						switchCamera();
						drawStampForMode(captureMode, moreControlsShown);
					} else {
						showToast(getString(R.string.onecamera));
					}
				}
				// Returns true for every fling that passed the guards, even when no direction
				// matched.
				return true;
			}

			// In landscape, an up swipe acts like the portrait left swipe (next mode) and a down
			// swipe like the right swipe (previous mode). Left and right swipes switch camera.
			touchFocusActive = false;
			focusInProgress = false;
			touchRing.setVisibility(View.INVISIBLE);
			focusRing.setVisibility(View.VISIBLE);

			if (e1.getY() - e2.getY() > swipeMinDistance && Math.abs(velocityY) > minVelocity) {
				if (Math.abs(e1.getX() - e2.getX()) > swipeMaxOffPath) {
					return false;
				}
				switch (captureMode) {
				case 0: // Video -> Photo
					captureMode = 1;
					drawStampForMode(captureMode, moreControlsShown);
					updateModeIcons(captureMode);
					modeLabel = getString(R.string.pref_camera_mode);
					if (!photoSizeEqualsVideo) {
						try {
							if (previewStarted) {
								activeCamera.stopPreview();
								previewStarted = false;
							}
							if (captureMode == 0) {
								configureCamera(activeCamera, cameraId, false);
							} else {
								configureCamera(activeCamera, cameraId, true);
							}
							activeCamera.setPreviewDisplay(previewHolder);
							setFocusMoveListener(activeCamera);
							activeCamera.startPreview();
							previewStarted = true;
							if (faceDetectionOn) {
								activeCamera.setFaceDetectionListener(faceListener);
								activeCamera.startFaceDetection();
							}
						} catch (IOException e) {
							activeCamera.release();
							activeCamera = null;
						} catch (Exception e) {
							activeCamera.release();
							activeCamera = null;
						}
						break;
					}
					setFocusMode(activeCamera, true);
					break;
				case 1: // Photo -> Square
					captureMode = 2;
					drawStampForMode(captureMode, moreControlsShown);
					updateModeIcons(captureMode);
					modeLabel = getString(R.string.pref_square_mode);
					break;
				case 2:
					modeLabel = "";
					break;
				default:
					break;
				}
				showHelpText(modeLabel, true);
			} else if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > minVelocity) {
				if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath) {
					return false;
				}
				if (Camera.getNumberOfCameras() > 1) {
					colorEffectIndex = 0;
					switchCamera();
					drawStampForMode(captureMode, moreControlsShown);
				} else {
					showToast(getString(R.string.onecamera));
				}
			} else if (e2.getY() - e1.getY() > swipeMinDistance && Math.abs(velocityY) > minVelocity) {
				if (Math.abs(e2.getX() - e1.getX()) > swipeMaxOffPath) {
					return false;
				}
				switch (captureMode) {
				case 0:
					modeLabel = "";
					break;
				case 1: // Photo -> Video
					captureMode = 0;
					drawStampForMode(captureMode, moreControlsShown);
					updateModeIcons(captureMode);
					modeLabel = getString(R.string.pref_video_mode);
					if (!photoSizeEqualsVideo) {
						try {
							if (previewStarted) {
								activeCamera.stopPreview();
								previewStarted = false;
							}
							if (captureMode == 0) {
								configureCamera(activeCamera, cameraId, false);
							} else {
								configureCamera(activeCamera, cameraId, true);
							}
							activeCamera.setPreviewDisplay(previewHolder);
							setFocusMoveListener(activeCamera);
							activeCamera.startPreview();
							previewStarted = true;
							if (faceDetectionOn) {
								activeCamera.setFaceDetectionListener(faceListener);
								activeCamera.startFaceDetection();
							}
						} catch (IOException e) {
							activeCamera.release();
							activeCamera = null;
						} catch (Exception e) {
							activeCamera.release();
							activeCamera = null;
						}
						break;
					}
					setFocusMode(activeCamera, false);
					break;
				case 2: // Square -> Photo
					captureMode = 1;
					drawStampForMode(captureMode, moreControlsShown);
					updateModeIcons(captureMode);
					modeLabel = getString(R.string.pref_camera_mode);
					break;
				default:
					break;
				}
				showHelpText(modeLabel, true);
			} else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > minVelocity) {
				if (Math.abs(e2.getY() - e1.getY()) > swipeMaxOffPath) {
					return false;
				}
				if (Camera.getNumberOfCameras() > 1) {
					colorEffectIndex = 0;
					switchCamera();
					drawStampForMode(captureMode, moreControlsShown);
				} else {
					showToast(getString(R.string.onecamera));
				}
			}
			return true;
		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys act as a shutter only when enabled, with a camera open and outside video
		// mode. Without a timer the shot goes through a focus cycle. A running countdown is
		// cancelled. Otherwise a countdown starts.
		if (activeCamera != null && volumeButtonOn && captureMode != 0 && event != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (timerSeconds < 1) {
					timerRunning = false;
					timerCountText.setVisibility(View.INVISIBLE);
				} else if (timerActive) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
						timerActive = false;
					}
					timerRunning = false;
					timerCountText.clearAnimation();
					// The press only cancels the countdown; no shot is taken.
					stopShutterSound();
					break;
				} else {
					timerRunning = true;
					timerCountText.setVisibility(View.VISIBLE);
				}
				// Stops the shutter sound before a new capture begins.
				stopShutterSound();
				try {
					if (timerRunning) {
						flashOn = false;
						savedTimerSeconds = timerSeconds;
						// The countdown runs timerSeconds + 1 seconds in 1 s ticks, so 3 gives
						// 4000 ms. savedTimerSeconds keeps the starting count.
						long millisInFuture = 1000L * (timerSeconds + 1);
						countdownTimer = new ShutterCountdownTimer(this, millisInFuture, 1000L);
						countdownTimer.start();
						timerActive = true;
						break;
					}
					// Immediate capture: the flash is applied first. On the back camera, focusMode
					// 0 tries continuous picture and then auto, while other focus modes try auto
					// first. The front camera runs autoFocus with the continuous-picture callback
					// without changing its mode. Each path cancels any earlier focus first.
					setFlashMode(activeCamera);
					if (backCamera) {
						if (focusMode < 1) {
							if (setContinuousPictureFocus(activeCamera)) {
								focusInProgress = false;
								focusPending = false;
								activeCamera.cancelAutoFocus();
								activeCamera.autoFocus(continuousPictureFocusCallback);
								break;
							}
							if (setAutoFocus(activeCamera)) {
								focusInProgress = false;
								focusPending = false;
								activeCamera.cancelAutoFocus();
								activeCamera.autoFocus(autoFocusCallback);
							}
							break;
						}
						if (setAutoFocus(activeCamera)) {
							focusInProgress = false;
							focusPending = false;
							activeCamera.cancelAutoFocus();
							activeCamera.autoFocus(autoFocusCallback);
							break;
						}
						if (setContinuousPictureFocus(activeCamera)) {
							focusInProgress = false;
							focusPending = false;
							activeCamera.cancelAutoFocus();
							activeCamera.autoFocus(continuousPictureFocusCallback);
						}
						break;
					}
					focusInProgress = false;
					focusPending = false;
					activeCamera.cancelAutoFocus();
					activeCamera.autoFocus(continuousPictureFocusCallback);
					break;
				} catch (NullPointerException npe) {
					break;
				} catch (Exception e) {
					showToast("Failed to take picture, please try again.");
					timerCountText.clearAnimation();
					if (timerSeconds < 1) {
						timerCountText.setVisibility(View.INVISIBLE);
					} else {
						timerCountText.setText(String.valueOf(timerSeconds));
					}
					timerRunning = false;
					timerActive = false;
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					activeCamera.cancelAutoFocus();
					setFocusMode(activeCamera, true);
					setFocusMoveListener(activeCamera);
					break;
				}
			default:
				break;
			}
		}
		// The key event is always passed on to super.onKeyDown as well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onMediaScannerConnected() {
		// Scans the video file in video mode and the photo file otherwise. onScanCompleted handles
		// the result.
		if (captureMode == 0) {
			scanner.scanFile(videoFile.getAbsolutePath(), null);
		} else {
			scanner.scanFile(photoFile.getAbsolutePath(), null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Remember the most recent camera in use
		SharedPreferences.Editor sharedPreferencesEditor = getApplicationContext()
				.getSharedPreferences("USER_OPTION", MODE_PRIVATE).edit();
		sharedPreferencesEditor.putBoolean("<IS_BACKCAMERA>", backCamera);
		sharedPreferencesEditor.putInt("<CAMERA_ID>", cameraId);
		sharedPreferencesEditor.commit();
		// Cancels the countdown and recording timers, disables the orientation listener,
		// unregisters the receiver registered in onResume, and stops animations and help text. All
		// of this shares one try block, so if a step throws, the remaining steps are skipped
		// silently.
		try {
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
				timerActive = false;
			}

			if (recordingTimer != null) {
				recordingTimer.cancel();
				recordingTimer = null;
			}

			if (orientationListener != null) {
				orientationListener.disable();
				orientationListener = null;
			}

			unregisterReceiver(timeTickReceiver);

			if (hasFlash) {
				flashButton.setBackgroundResource(R.drawable.flash_off);
			}

			if (fadeOutAnimation != null) {
				fadeOutAnimation.cancel();
			}

			if (blinkAnimation != null) {
				blinkAnimation.cancel();
			}

			clearHelpText();
			clearAllAnimations();
			timerCountText.clearAnimation();
			recordingPortrait.clearAnimation();
			recordingLandscape.clearAnimation();

		} catch (NullPointerException npe) {
		} catch (Exception npe) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSIONS:
			// Initializes only when all four permissions, in request order, were granted. Any
			// other outcome finishes the activity.
			if (grantResults.length >= 4
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED
					&& grantResults[3] == PackageManager.PERMISSION_GRANTED) {
				initApp();
				break;
			}
			finish();
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Everything below reloads from preferences on each resume, so changes made in settings
		// take effect on return.
		languageIndex = getLanguageIndex();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		alwaysOn = pref.getBoolean("prefAlwaysOn", true);
		flashTimerOn = pref.getBoolean("prefFlashTimerOn", false);
		touchOn = pref.getBoolean("prefTouchOn", false);
		volumeButtonOn = pref.getBoolean("prefVolumeButtonOn", false);
		frontUnmirror = pref.getBoolean("prefFrontUnmirror", true);
		videoStampSeconds = pref.getInt("prefVideoStampDuration", 3);
		stampOpacity = pref.getInt("prefStampTransparency", 0);

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE);

		shutterSoundMode = sharedPreferences.getInt("<SHUTTER_SOUND>", 0);
		stampColorIndex = sharedPreferences.getInt("<STAMP_COLOR>", 0);
		flashMode = sharedPreferences.getInt("<CAMERA_FLASH>", 0);
		focusMode = sharedPreferences.getInt("<FOCUS_MODE>", 0);
		stampFont = sharedPreferences.getInt("<STAMP_FONT>", 1);
		// Font 1 uses the default typeface, and fonts 2 to 5 load asset fonts from
		// fontPaths[stampFont - 2], so font 2 reads index 0. Other values keep the previous
		// typeface.
		switch (stampFont) {
		case 1:
			stampTypeface = Typeface.DEFAULT;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			stampTypeface = Typeface.createFromAsset(getAssets(), formatter.fontPaths[stampFont - 2]);
			break;
		default:
			break;
		}
		// A photo dimension of 0 tells setPictureSize to pick a size and store it.
		if (backCamera) {
			photoWidth = sharedPreferences.getInt("<PHOTO_SIZE_WIDTH>", 0);
			photoHeight = sharedPreferences.getInt("<PHOTO_SIZE_HEIGHT>", 0);
			videoWidth = sharedPreferences.getInt("<VIDEO_SIZE_WIDTH>", 1280);
			videoHeight = sharedPreferences.getInt("<VIDEO_SIZE_HEIGHT>", 720);
		} else {
			photoWidth = sharedPreferences.getInt("<FRONT_PHOTO_SIZE_WIDTH>", 0);
			photoHeight = sharedPreferences.getInt("<FRONT_PHOTO_SIZE_HEIGHT>", 0);
			videoWidth = sharedPreferences.getInt("<FRONT_VIDEO_SIZE_WIDTH>", 1280);
			videoHeight = sharedPreferences.getInt("<FRONT_VIDEO_SIZE_HEIGHT>", 720);
		}
		if (photoWidth == videoWidth && photoHeight == videoHeight) {
			photoSizeEqualsVideo = true;
		} else {
			photoSizeEqualsVideo = false;
		}

		// The stamp switches reset on each resume with only entries 0 and 1 set; the drawing code
		// uses entry 0 for the text.
		stampFlags = new boolean[5];

		stampFlags[0] = true;
		stampFlags[1] = true;
		stampFlags[2] = false;
		stampFlags[3] = false;
		stampFlags[4] = false;

		// Store output in a 'SnapTime' folder under DCIM unless another path is set
		String filePath = sharedPreferences.getString("<PhotoPath>", "SnapTime");

		// A stored path that contains the default name uses that folder under DCIM, creating it
		// when missing; if creation fails, photoDir becomes null. Another path longer than 3
		// characters keeps the part before its last '/', so "a/b/c.jpg" becomes "a/b". Shorter
		// values leave photoDir unchanged.
		if (filePath.contains("SnapTime")) {
			photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"SnapTime");
			if (!photoDir.exists() && !photoDir.mkdirs()) {
				photoDir = null;
			}
		} else if (filePath.length() > 3) {
			String directory = new File(filePath).getPath();
			directory = directory.substring(0, directory.lastIndexOf("/"));
			photoDir = new File(directory);
		}

		// The strings "1" to "7" map to formats 1 to 7, and anything else falls back to 1, the
		// range buildStampText expects.
		if (pref.getString("prefDateFormat", "1").equals("1")) {
			dateFormat = 1;
		} else if (pref.getString("prefDateFormat", "1").equals("2")) {
			dateFormat = 2;
		} else if (pref.getString("prefDateFormat", "1").equals("3")) {
			dateFormat = 3;
		} else if (pref.getString("prefDateFormat", "1").equals("4")) {
			dateFormat = 4;
		} else if (pref.getString("prefDateFormat", "1").equals("5")) {
			dateFormat = 5;
		} else if (pref.getString("prefDateFormat", "1").equals("6")) {
			dateFormat = 6;
		} else if (pref.getString("prefDateFormat", "1").equals("7")) {
			dateFormat = 7;
		} else {
			dateFormat = 1;
		}

		// The strings "1" to "4" map to time formats 1 to 4, and anything else falls back to 1.
		if (pref.getString("prefTimeFormat", "1").equals("1")) {
			timeFormat = 1;
		} else if (pref.getString("prefTimeFormat", "1").equals("2")) {
			timeFormat = 2;
		} else if (pref.getString("prefTimeFormat", "1").equals("3")) {
			timeFormat = 3;
		} else if (pref.getString("prefTimeFormat", "1").equals("4")) {
			timeFormat = 4;
		} else {
			timeFormat = 1;
		}

		// Keeps the screen on and lets the window turn it on, or clears both flags, as the
		// preference says.
		if (alwaysOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		// The animations are built again on each resume because onPause and cleanupViews cancel
		// them. fadeOutAnimation gets its timing in showHelpText, while blinkAnimation repeats
		// forever, reversing every 500 ms.
		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_ani);
		timerAnimation = AnimationUtils.loadAnimation(this, R.anim.timer_ani);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setFillAfter(true);

		blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
		blinkAnimation.setDuration(500L);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setFillAfter(true);

		// The views are looked up afresh on every resume.
		helpTextPortrait = (TextView) findViewById(R.id.txtHelpP);
		helpTextPortrait.setText("");

		helpTextLandscape = (TextView) findViewById(R.id.txtHelpL);
		helpTextLandscape.setText("");

		recordingPortrait = (Button) findViewById(R.id.recordingP);
		recordingLandscape = (Button) findViewById(R.id.recordingL);

		helpLayoutPortrait = (RelativeLayout) findViewById(R.id.helpLayoutP);
		helpLayoutLandscape = (RelativeLayout) findViewById(R.id.helpLayoutL);

		adjustTextPortrait = (TextView) findViewById(R.id.txtAdjustP);
		adjustTextPortrait.setText("");

		adjustTextLandscape = (TextView) findViewById(R.id.txtAdjustL);
		adjustTextLandscape.setText("");

		timerCountText = (TextView) findViewById(R.id.timerCount);

		touchRing = (ImageView) findViewById(R.id.touchring);
		focusRing = (ImageView) findViewById(R.id.focusring);
		focusRing.setColorFilter(formatter.grayColor);
		shutterButton = (Button) findViewById(R.id.camera_shutter_center);

		thumbnail = (ImageView) findViewById(R.id.thumbnail);
		videoModeIcon = (ImageView) findViewById(R.id.camera_modeP0);
		photoModeIcon = (ImageView) findViewById(R.id.camera_modeP1);
		squareModeIcon = (ImageView) findViewById(R.id.camera_modeP2);
		switchButton = (Button) findViewById(R.id.btn_switch);
		soundButton = (Button) findViewById(R.id.btn_sound);
		flashButton = (Button) findViewById(R.id.btn_flash);
		timerButton = (Button) findViewById(R.id.btn_timer);
		effectButton = (Button) findViewById(R.id.btn_effect);
		settingsButton = (Button) findViewById(R.id.btn_settings);

		// From LOLLIPOP on, an oval outline clips the thumbnail into a circle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			thumbnail.setBackground(new ShapeDrawable(new OvalShape()));
			thumbnail.setClipToOutline(true);
		}

		moreButton = (Button) findViewById(R.id.more);
		exitButton = (Button) findViewById(R.id.btn_exit);
		focusModeButton = (Button) findViewById(R.id.focusMode);
		zoomButton = (Button) findViewById(R.id.zoom);
		exposureButton = (Button) findViewById(R.id.exposure);
		adjustWheel = (Wheel) findViewById(R.id.adjustwheel);

		snapTimeLayout = (RelativeLayout) findViewById(R.id.snaptime);
		bottomBoxLayout = (RelativeLayout) findViewById(R.id.bottomBox);
		adjustControlLayout = (RelativeLayout) findViewById(R.id.adjustcontrol);

		// The timer count is shown only when the timer is positive.
		if (timerSeconds > 0) {
			timerCountText.setText(String.valueOf(timerSeconds));
			timerCountText.setVisibility(View.VISIBLE);
		} else {
			timerCountText.setVisibility(View.INVISIBLE);
		}

		switch (focusMode) {
		case 0:
			focusModeButton.setBackgroundResource(R.drawable.continuous_mode);
			break;
		case 1:
			focusModeButton.setBackgroundResource(R.drawable.auto_mode);
			break;
		case 2:
			focusModeButton.setBackgroundResource(R.drawable.hdr_mode);
			break;
		default:
			break;
		}
		switch (flashMode) {
		case 0:
			flashButton.setBackgroundResource(R.drawable.flash_off);
			break;
		case 1:
			flashButton.setBackgroundResource(R.drawable.flash_on);
			break;
		case 2:
			flashButton.setBackgroundResource(R.drawable.flash_auto);
			break;
		case 3:
			flashButton.setBackgroundResource(R.drawable.flash_eye);
			break;
		default:
			break;
		}

		switch (shutterSoundMode) {
		// Mode 0 turns the camera's shutter sound on (API 17 and up, with a camera open) and
		// broadcasts a pause command on the music service intent. Modes 1 and 2 turn the shutter
		// sound off when a camera is open.
		case 0: {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activeCamera != null) {
				activeCamera.enableShutterSound(true);
			}
			soundButton.setBackgroundResource(R.drawable.sound_on);
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			appContext.sendBroadcast(intent);
			break;
		}
		case 1:
			if (activeCamera != null) {
				activeCamera.enableShutterSound(false);
			}
			soundButton.setBackgroundResource(R.drawable.sound_off);
			break;
		case 2:
			if (activeCamera != null) {
				activeCamera.enableShutterSound(false);
			}
			soundButton.setBackgroundResource(R.drawable.sound_vib);
			break;
		default:
			break;
		}

		// The player is created again on every resume, because it is released when the surface is
		// destroyed; one still held, when the surface stayed, is released first.
		if (shutterPlayer != null) shutterPlayer.release();
		shutterPlayer = MediaPlayer.create(getBaseContext(), R.raw.shutter_sec);
		shutterPlayer.setLooping(false);

		// Any old orientation listener is disabled before a new one is enabled, so only one
		// delivers updates.
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}

		cameraOrientationHint = computeRotation(displayRotation, backCamera);

		orientationListener = new OrientationTracker(this, this, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();

		stampText = buildStampText();

		// This registration pairs with the unregisterReceiver call in onPause.
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		// Once views and preferences are loaded, the zoom wheel, control visibility, stamp, mode
		// icons and immersive mode are refreshed, and then the listeners are attached, each given
		// this activity.
		resetZoom();

		setControlsVisible(moreControlsShown);

		drawStampForMode(captureMode, moreControlsShown);

		updateModeIcons(captureMode);

		hideSystemUi();

		exitButton.setOnClickListener(new BackPressListener(this));
		focusModeButton.setOnClickListener(new FocusModeToggleListener(this));
		settingsButton.setOnClickListener(new SettingsOpenListener(this));
		moreButton.setOnClickListener(new MoreControlsToggleListener(this));
		zoomButton.setOnClickListener(new ZoomOnListener(this));
		exposureButton.setOnClickListener(new ZoomOffListener(this));
		adjustWheel.setOnScrollListener(new WheelZoomListener(this));
		videoModeIcon.setOnClickListener(new VideoModeClickListener(this));
		photoModeIcon.setOnClickListener(new CameraModeClickListener(this));
		squareModeIcon.setOnClickListener(new SquareModeClickListener(this));
		shutterButton.setOnClickListener(new ShutterClickListener(this));
		shutterButton.setOnLongClickListener(new ModeLongClickListener(this));
		switchButton.setOnClickListener(new CameraSwitchClickListener(this));
		soundButton.setOnClickListener(new ShutterSoundClickListener(this));
		flashButton.setOnClickListener(new FlashClickListener(this));
		timerButton.setOnClickListener(new SelfTimerClickListener(this));
		timerButton.setOnLongClickListener(new SelfTimerLongClickListener(this));
		effectButton.setOnClickListener(new EffectToggleClickListener(this));
		thumbnail.setOnClickListener(new ResultClickListener(this));
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Opens the scanned item in a viewer when the scan returns a uri. The finally block
		// disconnects and clears the scanner in every case.
		try {
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		} finally {
			scanner.disconnect();
			scanner = null;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN starts touch focus only with a back camera open, touch focus enabled, no
		// countdown, and photo or square mode. Touches on the bars go straight to the gesture
		// detector. In photo mode the band comes from the photo ratio, so 1080x1920 with 1440x1080
		// gives 240 px; square mode uses the square.
		boolean result = false;

		if (gestureDetector != null) {
			if (event != null) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (activeCamera != null && backCamera && touchOn && !timerActive && captureMode != 0) {
						int screenWidth = getLayoutSize().x;
						int screenHeight = getLayoutSize().y;
						int letterboxTop = Math.round((screenHeight
								- (int) ((float) photoWidth / photoHeight * screenWidth)) / 2);
						int squareTop = Math.round((screenHeight
								- (screenWidth <= screenHeight ? screenWidth : screenHeight)) / 2);
						if (captureMode == 2) {
							if (event.getY() <= squareTop || event.getY() >= screenHeight - squareTop) {
								return gestureDetector.onTouchEvent(event);
							}
						} else if (event.getY() <= letterboxTop || event.getY() >= screenHeight - letterboxTop) {
							return gestureDetector.onTouchEvent(event);
						}
						touchStartX = event.getX();
						touchStartY = event.getY();
						if (touchStartX >= 0.0F && touchStartY >= 0.0F) {
							// The touch ring is centered on the finger, and the focus area is 128
							// camera units.
							float touchRingX = event.getX() - touchRing.getMeasuredWidth() / 2;
							float touchRingY = event.getY() - touchRing.getMeasuredHeight() / 2;
							touchRing.setX(touchRingX);
							touchRing.setY(touchRingY);
							setTouchFocus(activeCamera, (int) event.getX(), (int) event.getY(), 128,
									isPortrait, new Point(screenWidth, screenHeight));
						}
						break;
					}
					return gestureDetector.onTouchEvent(event);
				// Lifting the finger ends touch focus: the touch ring hides, the focus ring shows,
				// focus is cancelled, and the camera returns to photo focus mode with the move
				// listener.
				case MotionEvent.ACTION_UP:
					focusInProgress = false;
					touchRing.setVisibility(View.INVISIBLE);
					focusRing.setVisibility(View.VISIBLE);
					timerCountText.setVisibility(View.VISIBLE);
					touchFocusActive = false;
					try {
						activeCamera.cancelAutoFocus();
						setFocusMode(activeCamera, true);
						setFocusMoveListener(activeCamera);
					} catch (NullPointerException npe) {
					} catch (Exception npe) {
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A move within 64 px of the down point on both axes keeps touch focus. A move
					// past that cancels it just as lifting does.
					if (Math.abs(event.getX() - touchStartX) < 64.0F
							&& Math.abs(event.getY() - touchStartY) < 64.0F) {
						break;
					}
					focusInProgress = false;
					touchRing.setVisibility(View.INVISIBLE);
					focusRing.setVisibility(View.VISIBLE);
					timerCountText.setVisibility(View.VISIBLE);
					touchFocusActive = false;
					try {
						activeCamera.cancelAutoFocus();
						setFocusMode(activeCamera, true);
						setFocusMoveListener(activeCamera);
					} catch (NullPointerException npe) {
					} catch (Exception npe) {
					}
					break;
				default:
					break;
				}
				// Every event not returned earlier also reaches gestureDetector, so a fling can
				// follow a touch-focus press.
				result = gestureDetector.onTouchEvent(event);
			} else {
				result = gestureDetector.onTouchEvent(event);
			}
		}

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// For the preview surface: stop the preview if running, configure for the current mode,
		// attach and restart; any failure releases the camera and nulls it. For the overlay
		// surface: mark it ready and draw. Any other call clears the ready flag.
		if (surfaceHolder == previewHolder) {
			try {
				if (previewStarted) {
					activeCamera.stopPreview();
					previewStarted = false;
				}
				if (captureMode == 0) {
					configureCamera(activeCamera, cameraId, false);
				} else {
					configureCamera(activeCamera, cameraId, true);
				}
				activeCamera.setPreviewDisplay(previewHolder);
				setFocusMoveListener(activeCamera);
				if (faceDetectionOn) {
					activeCamera.setFaceDetectionListener(faceListener);
				}
				activeCamera.startPreview();
				previewStarted = true;
				if (faceDetectionOn) {
					activeCamera.startFaceDetection();
				}
			} catch (IOException e) {
				activeCamera.release();
				activeCamera = null;
			} catch (Exception e) {
				if (activeCamera != null) activeCamera.release();
				activeCamera = null;
			}
		} else if (surfaceHolder == stampHolder && surfaceHolder.getSurface() != null) {
			stampSurfaceReady = true;
			drawStampForMode(captureMode, moreControlsShown);
		} else {
			stampSurfaceReady = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// When the preview surface appears, opens the first camera with the remembered facing and
		// turns its display 90 degrees. With no such camera, activeCamera is left as it was.
		if (surfaceHolder == previewHolder) {
			int cameraTarget;
			if (backCamera) {
				cameraTarget = findBackCameraId();
			} else {
				cameraTarget = findFrontCameraId();
			}
			if (cameraTarget >= 0) {
				cameraId = cameraTarget;
				activeCamera = Camera.open(cameraId);
				activeCamera.setDisplayOrientation(90);
			}
		}
	}

	// When the surface is destroyed, release all resources
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// releaseRecorder relocks activeCamera, so it must run before releaseCamera nulls that
		// field.
		releasePlayer();
		releaseRecorder();
		releaseCamera();
	}
}
