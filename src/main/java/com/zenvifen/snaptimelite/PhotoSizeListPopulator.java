/*
 * Builds the photo size list for the settings screen from the camera stored under "<CAMERA_ID>".
 * Each supported picture size becomes a "W x H" label and a value holding its index. Widths and
 * heights are cached on the activity in the same order, so PhotoSizeChangeListener can turn a
 * chosen index back into a size. On first use, the size matching PhotoWidth and PhotoHeight is
 * selected and saved.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

class PhotoSizeListPopulator implements ListPopulator {

	final UserSettingActivity activity;

	PhotoSizeListPopulator(final UserSettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void populate(final MyDynamicListPreference listPreference) {
		int curIdx = 0;

		final SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		// The camera is opened only to read its sizes and is released at the end of both branches
		// below.
		final Camera tempCamera = Camera.open(settings.getInt("<CAMERA_ID>", 0));
		final List<Camera.Size> supportedSizes = activity.supportedPictureSizes(tempCamera);
		if (!supportedSizes.isEmpty()) {
			int chosenSize;
			if (activity.bBackCamera) {
				chosenSize = settings.getInt("<PHOTO_SIZE_IDX>", 999);
			} else {
				chosenSize = settings.getInt("<FRONT_PHOTO_SIZE_IDX>", 999);
			}
			final String[] photoSizeLabels = new String[supportedSizes.size()];
			final String[] photoSizeValues = new String[supportedSizes.size()];
			activity.cachedPictureWidths = new int[supportedSizes.size()];
			activity.cachedPictureHeights = new int[supportedSizes.size()];
			for (int i = 0; i < supportedSizes.size(); i++) {
				activity.cachedPictureWidths[i] = supportedSizes.get(i).width;
				activity.cachedPictureHeights[i] = supportedSizes.get(i).height;
				// Example: sizes 4000 x 3000 then 1920 x 1080, with PhotoWidth 1920 and
				// PhotoHeight 1080, give curIdx 1. The last match wins, and with no match curIdx
				// stays 0.
				if ((activity.cachedPictureWidths[i] == activity.PhotoWidth) && (activity.cachedPictureHeights[i] == activity.PhotoHeight)) {
					curIdx = i;
				} // if
				String formattedValue = "" + supportedSizes.get(i).width + " x " + supportedSizes.get(i).height;
				// The aspect ratio is appended in parentheses only when aspectRatio returns a
				// non-empty string.
				if (activity.aspectRatio(supportedSizes.get(i).width, supportedSizes.get(i).height).length() > 0) {
					formattedValue += " (" + activity.aspectRatio(supportedSizes.get(i).width, supportedSizes.get(i).height) + ")";
				}
				photoSizeLabels[i] = formattedValue;
				photoSizeValues[i] = Integer.toString(i);
			}
			listPreference.setEntries(photoSizeLabels);
			listPreference.setEntryValues(photoSizeValues);
			// 999 is the default read when no index has been saved for this camera side, which
			// marks first use.
			if (chosenSize == 999) {
				listPreference.setValueIndex(curIdx);
				final SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
				if (activity.bBackCamera) {
					editor.putInt("<PHOTO_SIZE_IDX>", curIdx);
					editor.putInt("<PHOTO_SIZE_WIDTH>", activity.cachedPictureWidths[curIdx]);
					editor.putInt("<PHOTO_SIZE_HEIGHT>", activity.cachedPictureHeights[curIdx]);
				} else {
					editor.putInt("<FRONT_PHOTO_SIZE_IDX>", curIdx);
					editor.putInt("<FRONT_PHOTO_SIZE_WIDTH>", activity.cachedPictureWidths[curIdx]);
					editor.putInt("<FRONT_PHOTO_SIZE_HEIGHT>", activity.cachedPictureHeights[curIdx]);
				}
				editor.commit();
			} else {
				listPreference.setValueIndex(chosenSize);
			} // else
			tempCamera.release();
		} else {
			tempCamera.release();
		} // else
	} // populate
} // PhotoSizeListPopulator
