/*
 * Builds the video size list for the settings screen from the camera stored under "<CAMERA_ID>".
 * Of the sizes from activity.supportedPictureSizes, only 1920 x 1080, 1280 x 720 and 640 x 480 are
 * kept, in their original order. Each kept size is labeled with its dimensions and FHD, HD or VGA,
 * and valued by its index. The kept sizes are cached on the activity for VideoSizeChangeListener,
 * and VideoWidth and VideoHeight decide the first selection.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

class VideoSizeListPopulator implements ListPopulator {

	final UserSettingActivity activity;

	VideoSizeListPopulator(final UserSettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void populate(final MyDynamicListPreference listPreference) {

		final SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		final Camera tempCamera = Camera.open(settings.getInt("<CAMERA_ID>", 0));
		final List<Camera.Size> supportedSizes = activity.supportedPictureSizes(tempCamera);
		// The camera is released in both branches, either after the list is built or when no size
		// list is returned.
		if (supportedSizes != null) {
			int chosenSize;
			if (activity.bBackCamera) {
				chosenSize = settings.getInt("<VIDEO_SIZE_IDX>", 999);
			} else {
				chosenSize = settings.getInt("<FRONT_VIDEO_SIZE_IDX>", 999);
			}
			// These arrays are sized for every supported size, but only the first possibleCount
			// slots are filled and copied.
			int[] possibleWidths = new int[supportedSizes.size()];
			int[] possibleHeights = new int[supportedSizes.size()];
			int possibleCount = 0;
			for (int z = 0; z < supportedSizes.size(); z++) {
				if (((supportedSizes.get(z).width == 1920) && (supportedSizes.get(z).height == 1080)) ||
				    ((supportedSizes.get(z).width == 1280) && (supportedSizes.get(z).height == 720)) ||
				    ((supportedSizes.get(z).width == 640) && (supportedSizes.get(z).height == 480))) {
					possibleWidths[possibleCount] = supportedSizes.get(z).width;
					possibleHeights[possibleCount] = supportedSizes.get(z).height;
					possibleCount++;
				} // if
			} // for
			String[] videoSizeLabels = new String[possibleCount];
			String[] videoSizeValues = new String[possibleCount];
			activity.cachedVideoWidths = new int[possibleCount];
			activity.cachedVideoHeights = new int[possibleCount];
			int curIdx = 0;
			// Example: sizes 3264 x 2448, 1280 x 720 and 640 x 480, with VideoWidth 640 and
			// VideoHeight 480, keep "1280 x 720 (HD)" and "640 x 480 (VGA)" and give curIdx 1.
			for (int i = 0; i < possibleCount; i++) {
				activity.cachedVideoWidths[i] = possibleWidths[i];
				activity.cachedVideoHeights[i] = possibleHeights[i];
				if ((activity.cachedVideoWidths[i] == activity.VideoWidth) && (activity.cachedVideoHeights[i] == activity.VideoHeight)) {
					curIdx = i;
				} // if
				String formattedValue = "" + possibleWidths[i] + " x " + possibleHeights[i];
				// The label depends on width alone, which works because the three kept sizes all
				// have different widths.
				switch (possibleWidths[i]) {
					case 1920:
						formattedValue += " (FHD)";
						break;
					case 1280:
						formattedValue += " (HD)";
						break;
					case 640:
						formattedValue += " (VGA)";
						break;
					default:
						break;
				} // switch
				videoSizeLabels[i] = formattedValue;
				videoSizeValues[i] = Integer.toString(i);
			}
			listPreference.setEntries(videoSizeLabels);
			listPreference.setEntryValues(videoSizeValues);
			// On first use, store the matched index and its size so later reads no longer see 999.
			// With no kept size there is no index to choose or store.
			if (possibleCount < 1) {
			} else if (chosenSize == 999) {
				listPreference.setValueIndex(curIdx);
				final SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
				if (activity.bBackCamera) {
					editor.putInt("<VIDEO_SIZE_IDX>", curIdx);
					editor.putInt("<VIDEO_SIZE_WIDTH>", activity.cachedVideoWidths[curIdx]);
					editor.putInt("<VIDEO_SIZE_HEIGHT>", activity.cachedVideoHeights[curIdx]);
				} else {
					editor.putInt("<FRONT_VIDEO_SIZE_IDX>", curIdx);
					editor.putInt("<FRONT_VIDEO_SIZE_WIDTH>", activity.cachedVideoWidths[curIdx]);
					editor.putInt("<FRONT_VIDEO_SIZE_HEIGHT>", activity.cachedVideoHeights[curIdx]);
				}
				editor.commit();
			} else {
				listPreference.setValueIndex(chosenSize);
			} // else
			tempCamera.release();
		} else {
			tempCamera.release();
		}
	} // populate
} // VideoSizeListPopulator
