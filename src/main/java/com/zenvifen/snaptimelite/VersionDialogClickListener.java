/*
 * Dialog button handler that stores the given version code in preferences, whichever button was
 * pressed, then hides the system UI.
 */
package com.zenvifen.snaptimelite;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class VersionDialogClickListener implements DialogInterface.OnClickListener {
    final SnapTime activity;
    private final SharedPreferences.Editor editor;
    private final int version;

    VersionDialogClickListener(SnapTime snapTime, SharedPreferences.Editor prefsEditor, int versionCode)
    {
        super();
        this.activity = snapTime;
        this.editor = prefsEditor;
        this.version = versionCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // commit writes synchronously, so the version is stored before hideSystemUi runs.
        this.editor.putInt("<VERSION_NUMBER>", this.version);
        this.editor.commit();
        this.activity.hideSystemUi();
    }
}
