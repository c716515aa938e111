/*
 * The start: does the host's part and no more. It launches SnapTime under Robolectric as the
 * launcher does, on the stand-in device, creates and sizes the preview surfaces, writes a
 * screenshot of the window to target/snaptime.png and prints its path. It is no test: run it with
 * the start command in the README.
 */
package device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.zenvifen.snaptimelite.R;
import com.zenvifen.snaptimelite.SnapTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnapTimeStart {

    @Test
    public void start() throws Exception {
        StandInDevice.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zenvifen.snaptimelite", SnapTime.class.getName());
        SnapTime activity = Robolectric.buildActivity(SnapTime.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView stamp = activity.findViewById(R.id.stamp_view);
        StandInSurfaceView.create(activity.findViewById(R.id.snap_preview));
        StandInSurfaceView.create(stamp);

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        int[] at = new int[2];
        stamp.getLocationInWindow(at);
        canvas.drawBitmap(StandInSurfaceView.frame(stamp), at[0], at[1], null);
        File file = new File("target/snaptime.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
