/*
 * On each broadcast it receives, it rebuilds the activity's stamp text through buildStampText and
 * redraws it with drawStampForMode, using the current capture mode and whether more controls are
 * shown.
 */
package com.zenvifen.snaptimelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeUpdateReceiver extends BroadcastReceiver {
    final SnapTime activity;

    TimeUpdateReceiver(SnapTime snapTime)
    {
        super();
        this.activity = snapTime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.activity.stampText = this.activity.buildStampText();
        this.activity.drawStampForMode(this.activity.captureMode, this.activity.moreControlsShown);
    }
}
