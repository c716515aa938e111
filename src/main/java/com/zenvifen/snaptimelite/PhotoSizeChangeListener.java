/*
 * Persists a photo size chosen in the settings list. The new value is the entry index string
 * written by PhotoSizeListPopulator, and the width and height at that index come from the
 * activity's cached picture size arrays.
 */
package com.zenvifen.snaptimelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Saves the chosen photo size under the back or front camera keys, depending on
 * activity.bBackCamera.
 */
class PhotoSizeChangeListener implements Preference.OnPreferenceChangeListener {

	final UserSettingActivity activity;

	PhotoSizeChangeListener(final UserSettingActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// A non-numeric value, or an index past the cached arrays, throws here or on a lookup
		// below, so the populator must have filled the arrays first.
		final int dataValue = Integer.parseInt(newValue.toString());
		final SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
		if (activity.bBackCamera) {
			editor.putInt("<PHOTO_SIZE_IDX>", dataValue);
			editor.putInt("<PHOTO_SIZE_WIDTH>", activity.cachedPictureWidths[dataValue]);
			editor.putInt("<PHOTO_SIZE_HEIGHT>", activity.cachedPictureHeights[dataValue]);
		} else {
			editor.putInt("<FRONT_PHOTO_SIZE_IDX>", dataValue);
			editor.putInt("<FRONT_PHOTO_SIZE_WIDTH>", activity.cachedPictureWidths[dataValue]);
			editor.putInt("<FRONT_PHOTO_SIZE_HEIGHT>", activity.cachedPictureHeights[dataValue]);
		}
		editor.commit();
		// Returning true lets the preference store the new value as well.
		return true;
	} // onPreferenceChange
} // PhotoSizeChangeListener
