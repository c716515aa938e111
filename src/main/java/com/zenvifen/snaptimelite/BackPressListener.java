/*
 * Routes a click on its view to SnapTime.onBackPressed, so the control behaves like the back key.
 */
package com.zenvifen.snaptimelite;

import android.view.View;

class BackPressListener implements View.OnClickListener {

	final SnapTime snapTime;

	BackPressListener(SnapTime snapTime) {
		this.snapTime = snapTime;
	}

	public void onClick(final View v) {
		snapTime.onBackPressed();
	}
} // BackPressListener()
