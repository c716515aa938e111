/*
 * Settings screen built from the settings XML. onCreate reads the "USER_OPTION" preferences to
 * learn whether the back or front camera is active, picks the matching titles and stored photo and
 * video sizes, and attaches list populators and change listeners to the two size lists. Clicks on
 * the folder switch, help, support and share entries all arrive at onPreferenceClick. The folder
 * switch decides where photos go: on, the app's own folder; off, a writable camera folder found
 * through the media store, falling back to the app folder when none is found.
 */
package com.zenvifen.snaptimelite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UserSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	SwitchPreference photoFolderPreference;

	Preference fullResPreference;
	MyDynamicListPreference photoSizePreference;

	MyDynamicListPreference videoSizePreference;
	ImageHelper sizeHelper = new ImageHelper();
	/**
	 * Set in onCreate from "<IS_BACKCAMERA>"; decides which preference keys and titles the screen
	 * uses.
	 */
	boolean bBackCamera = true;

	// Cached sizes
	int[] cachedPictureWidths = null;
	int[] cachedPictureHeights = null;
	int[] cachedVideoWidths = null;
	int[] cachedVideoHeights = null;

	// Current photo and video sizes
	int PhotoWidth = 1920;
	int PhotoHeight = 1080;
	int VideoWidth = 1280;
	int VideoHeight = 720;

	// layout size
	private int LayoutWidth = 1920;
	private int LayoutHeight = 1080;

	// listener for photo size list
	private ListPopulator photoCallback = new PhotoSizeListPopulator(this);

	/**
	 * Like the photo populator, receives this activity and is attached to the video size list in
	 * onCreate.
	 */
	private ListPopulator videoCallback = new VideoSizeListPopulator(this);

	/**
	 * Reduces width:height by their greatest common divisor, found with Euclid's algorithm on the
	 * larger and smaller side. For 1920x1080 the remainders go 1080, 840, 240, 120, 0, giving
	 * divisor 120 and "16:9"; the result keeps the caller's width-first order, so 1080x1920 gives
	 * "9:16".
	 */
	String aspectRatio(int width, int height) {
		// Swap
		int a, b;
		if (width < height) {
			a = height;
			b = width;
		} else {
			a = width;
			b = height;
		}

		int tmp;
		while (b % a != 0) {
			tmp = b % a;
			b = a;
			a = tmp;
		}

		// An empty string is returned when the divisor found is not positive.
		String aspect = "";

		if (a > 0) {
			aspect = String.valueOf(width / a) + ":" + String.valueOf(height / a);
		}

		return aspect;
	}

	/**
	 * Removes in place each size whose aspect ratio is not within 0.05 of some preview size's
	 * ratio, so the list must be modifiable. For example a 4:3 size (1.333) survives only if some
	 * preview ratio lies between about 1.283 and 1.383; a 16:9 preview (1.778) alone drops it.
	 */
	private void removeUnsupportedSizes(Camera mCamera, List<Camera.Size> list) {
		// Make sure that only sizes with aspect ratio which supported by preview are usable.
		List<Camera.Size> previewSizes = mCamera.getParameters()
				.getSupportedPreviewSizes();

		int sz = list.size();

		// Walks backwards so removing an entry does not shift the entries still to be checked.
		for (int index = sz - 1; index >= 0; index--) {
			Camera.Size size = list.get(index);
			// check aspect ratio
			boolean found = false;
			double aspect = (double) size.width / size.height;
			double aspect2;
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				// size is reused for the preview entry; the list entry's aspect was already
				// computed above.
				size = previewSizes.get(i);
				aspect2 = (double) size.width / size.height;
				if (Math.abs(aspect - aspect2) < 0.05) {
					found = true;
					break;
				}
			}
			if (!found) {
				list.remove(index);
			}
		}
		
	}

	// Get only supported picture sizes.
	public List<Camera.Size> supportedPictureSizes(Camera mCamera) {

		List<Camera.Size> list = mCamera.getParameters()
				.getSupportedPictureSizes();

		removeUnsupportedSizes(mCamera, list);

		return list;
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// Get shared preferences
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("USER_OPTION", MODE_PRIVATE);

		// Defaults to true, so the back camera is assumed until another value is stored.
		bBackCamera = preferences.getBoolean("<IS_BACKCAMERA>", true);

		photoFolderPreference = (SwitchPreference) this
				.findPreference("prefPhotoFolder");
		photoFolderPreference.setOnPreferenceClickListener(this);

		fullResPreference = this.findPreference("prefGetFull");
		fullResPreference.setOnPreferenceClickListener(this);

		this.findPreference("prefHelp")
				.setOnPreferenceClickListener(this);
		this.findPreference("prefSupport")
				.setOnPreferenceClickListener(this);
		this.findPreference("prefShare")
				.setOnPreferenceClickListener(this);

		// Retrieve layout size in pixels.
		LayoutWidth = preferences.getInt("<LAYOUT_WIDTH>", 1920);
		LayoutHeight = preferences.getInt("<LAYOUT_HEIGHT>", 1080);

		photoSizePreference = (MyDynamicListPreference) this.findPreference("prefPhotoSize");
		// Titles and stored sizes below depend on bBackCamera; the front camera uses the FRONT_
		// keys.
		if (bBackCamera) {
			photoSizePreference.setTitle(getString(R.string.pref_back_resolution));
		} else {
			photoSizePreference.setTitle(getString(R.string.pref_front_resolution));
		}

		// Set default sizes and get from shared preferences.

		if (bBackCamera) {
			// Defaults to 1280x720 when nothing is stored, replacing the field's 1920x1080
			// starting value.
			PhotoWidth = preferences.getInt("<PHOTO_SIZE_WIDTH>", 1280);
			PhotoHeight = preferences.getInt("<PHOTO_SIZE_HEIGHT>", 720);
		} else {
			PhotoWidth = preferences.getInt("<FRONT_PHOTO_SIZE_WIDTH>", 1280);
			PhotoHeight = preferences.getInt("<FRONT_PHOTO_SIZE_HEIGHT>", 720);
		}

		// The populator fills the list just before it opens, through
		// MyDynamicListPreference.onClick.
		photoSizePreference.setListener(photoCallback);
		photoSizePreference
				.setOnPreferenceChangeListener(new PhotoSizeChangeListener(this));

		videoSizePreference = (MyDynamicListPreference) this
				.findPreference("prefVideoSize");

		if (bBackCamera) {
			videoSizePreference.setTitle(getString(R.string.pref_video_back_resolution));
		} else {
			videoSizePreference.setTitle(getString(R.string.pref_video_front_resolution));
		}

		// Set default sizes and get from shared preferences.
		if (bBackCamera) {
			VideoWidth = preferences.getInt("<VIDEO_SIZE_WIDTH>", 1280);
			VideoHeight = preferences.getInt("<VIDEO_SIZE_HEIGHT>", 720);
		} else {
			VideoWidth = preferences.getInt("<FRONT_VIDEO_SIZE_WIDTH>", 1280);
			VideoHeight = preferences.getInt("<FRONT_VIDEO_SIZE_HEIGHT>", 720);
		}

		videoSizePreference.setListener(videoCallback);
		videoSizePreference
				.setOnPreferenceChangeListener(new VideoSizeChangeListener(this));

		// The summary follows the stored switch state so it is correct before any click.
		if (photoFolderPreference.isChecked()) {
			photoFolderPreference
					.setSummary(getString(R.string.pref_appholder_sum));
		} else {
			photoFolderPreference
					.setSummary(getString(R.string.pref_cameraholder_sum));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/** Called when activity is destroyed. */
	@Override
	protected void onDestroy() {

		fullResPreference = null;
		photoFolderPreference = null;
		photoSizePreference = null;
		videoSizePreference = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Release resources
		cachedPictureWidths = null;
		cachedPictureHeights = null;
		cachedVideoWidths = null;
		cachedVideoHeights = null;

		// Release the view hierarchy.
		ViewRecycler.recycle(getWindow().getDecorView());
		System.gc();

		finish();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		File file = null;
		// Each branch matches one preference key; clicks on any other preference only reach the
		// return below.
		if (preference.getKey().equals("prefPhotoFolder")) {
			String folderPath = null;

			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("USER_OPTION", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// isChecked already reflects the state after the tap, since a switch toggles before
			// its click listener runs. Switched on, the photo path becomes "SnapTime", the app
			// folder.
			if (photoFolderPreference.isChecked()) {
				photoFolderPreference
						.setSummary(getString(R.string.pref_appholder_sum));
				editor.putString("<PhotoPath>", "SnapTime");
				editor.commit();

			} else {

				boolean bSaveFolderAdded = false;
				String[] projection = new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE };

				// Newest images first, so the first matching row is the most recent photo in a
				// camera folder.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
						null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

				if (null != cursor && cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// Stops at the first path containing DCIM/Camera or DCIM/100ANDRO; each
						// non-matching row resets folderPath to "", so with no match the length
						// test below fails.
						if (null != path && (path.contains("DCIM/Camera")
								|| path.contains("DCIM/100ANDRO"))) {
							folderPath = new String(path);
							break;
						} else {
							folderPath = "";
						}

					} while (cursor.moveToNext());

					// test for writeable file.
					String tempFilename = "temp.txt";
					if (null != folderPath && folderPath.length() > 3) {
						File f = new File(folderPath);
						File F = new File(f.getPath());
						// Strips the file name: a path ending in /DCIM/Camera/x.jpg gives a
						// directory ending in /DCIM/Camera.
						File fdir = new File(F.getPath().substring(0,
								F.getPath().lastIndexOf('/')));

						FileOutputStream outfile;
						try {
							// Writing a small temp.txt shows the folder is writable;
							// bSaveFolderAdded is set only when write and close both succeed.
							file = new File(fdir, tempFilename);
							outfile = new FileOutputStream(file);
							outfile.write("Test file".getBytes());
							outfile.close();
							bSaveFolderAdded = true;

						} catch (FileNotFoundException e) {
							// Folder is not writable.
						} catch (IOException e) {
							// Folder is not writable.
						} catch (NullPointerException e) {
							// Folder is not writable.
						}

					} // if (null

				} // if (null != cursor
				// Closed on every path, including when moveToFirst found no rows.
				if (null != cursor) {
					cursor.close();
				}

				// file is non-null once a write was attempted; the probe file is deleted if it
				// exists, and a missing file means the write failed, so the folder is rejected.
				if (null != file && file.exists()) {
					String filepath = file.getAbsolutePath();
					file = new File(filepath);
					file.delete();
				} else {
					bSaveFolderAdded = false;
				}

				if (bSaveFolderAdded) {
					photoFolderPreference
							.setSummary(getString(R.string.pref_cameraholder_sum));
					// Stores folderPath, the full path of the matched image.
					editor.putString("<PhotoPath>", folderPath);
					editor.commit();
				} else {
					// No writable camera folder: tell the user, switch back on and store the app
					// folder instead.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

					builder1.setTitle(R.string.nofoldertitle)
							.setMessage(R.string.nofoldermsg)
							.setCancelable(false)
							.setPositiveButton(R.string.txtok, new DialogDismissListener(this));

					AlertDialog alert1 = builder1.create();
					alert1.show();

					photoFolderPreference.setChecked(true);
					photoFolderPreference
							.setSummary(getString(R.string.pref_appholder_sum));
					editor.putString("<PhotoPath>", "SnapTime");
					editor.commit();
				}

			} // if(photoFolderPreference.isChecked())

		} else if (preference.getKey().equals("prefHelp")) {
			HelpDialog helpDlg = new HelpDialog(this);
			helpDlg.setTitle(getString(R.string.pref_help));
			helpDlg.show();
		} else if (preference.getKey().equals("prefSupport")) {

			// ACTION_SENDTO with a mailto: URI limits handlers to email apps; resolveActivity
			// skips the launch when none is installed rather than letting startActivity throw.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.pref_support_email) });
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} else if (preference.getKey().equals("prefShare")) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (null != shareIntent) {
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.pref_share));
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.share_link));
				// An ActivityNotFoundException from the launch is caught and ignored.
				try {
					startActivity(Intent.createChooser(shareIntent,
							getString(R.string.share_via)));
				} catch (ActivityNotFoundException ex) {
					// No app available to share with.
				}
			}

		}

		// Returning false leaves the click to the framework's default handling as well.
		return false;
	}
}
