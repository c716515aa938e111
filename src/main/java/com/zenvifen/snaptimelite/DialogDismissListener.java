/*
 * Closes the dialog on any button press, whatever the which value is; the UserSettingActivity
 * passed in is only stored.
 */
package com.zenvifen.snaptimelite;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{

	final UserSettingActivity activity;

	DialogDismissListener(final UserSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
} // DialogDismissListener
