/*
 * Launches the camera screen under a Japanese 360x640dp configuration and checks that the stamp
 * uses Japanese month, day and weekday text with a 午前/午後 time.
 */
package com.zenvifen.snaptimelite;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

public class LocalizedStampTest extends CameraScreenBase {

    @Test
    @Config(qualifiers = "ja-w360dp-h640dp")
    public void japanesePhoneGetsJapaneseStamp() {
        settings().edit().putString("prefDateFormat", "7").commit();
        launch();
        assertTrue(activity.stampText, activity.stampText.matches("\\d{1,2}月 \\d{1,2}日\\(.\\) (午前|午後) \\d{1,2}:\\d\\d"));
    }
}
