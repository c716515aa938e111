/*
 * Persists a video size chosen in the settings list. The new value is an index string from
 * VideoSizeListPopulator, which fills the activity's cached video width and height arrays in the
 * same order.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Saves the chosen video size under the back or front camera keys, depending on
 * activity.bBackCamera.
 */
class VideoSizeChangeListener implements Preference.OnPreferenceChangeListener {

	final UserSettingActivity activity;

	VideoSizeChangeListener(final UserSettingActivity activity) {
		this.activity = activity;
	}
	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// A non-numeric value or an index past the cached arrays throws, so this relies on the
		// populator having built the same list.
		final int dataValue = Integer.parseInt(newValue.toString());
		final SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
		if (activity.bBackCamera) {
			editor.putInt("<VIDEO_SIZE_IDX>", dataValue);
			editor.putInt("<VIDEO_SIZE_WIDTH>", activity.cachedVideoWidths[dataValue]);
			editor.putInt("<VIDEO_SIZE_HEIGHT>", activity.cachedVideoHeights[dataValue]);
		} else {
			editor.putInt("<FRONT_VIDEO_SIZE_IDX>", dataValue);
			editor.putInt("<FRONT_VIDEO_SIZE_WIDTH>", activity.cachedVideoWidths[dataValue]);
			editor.putInt("<FRONT_VIDEO_SIZE_HEIGHT>", activity.cachedVideoHeights[dataValue]);
		}
		editor.commit();
		// Returning true lets the preference keep the new value too.
		return true;
	} // onPreferenceChange
} // VideoSizeChangeListener
