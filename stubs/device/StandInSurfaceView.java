/*
 * Stand-in for the phone's display surfaces (android.view.SurfaceView) under Robolectric: each
 * SurfaceView gets a holder whose surface the host creates at the view's laid-out size, and
 * whose canvas draws into a bitmap that can be read back.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class StandInSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The host's part: creates the view's surface at its laid-out size and tells its callbacks. */
    public static void create(SurfaceView view) {
        StandInSurfaceView shadow = Shadow.extract(view);
        shadow.holder.create(view.getWidth(), view.getHeight());
    }

    /** What was last drawn on the view's surface, or null before it was created. */
    public static Bitmap frame(SurfaceView view) {
        StandInSurfaceView shadow = Shadow.extract(view);
        return shadow.holder.frame;
    }

    static class Holder implements SurfaceHolder {
        private final List<Callback> callbacks = new ArrayList<>();
        private Surface surface;
        private Bitmap frame;

        void create(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            surface = new Surface();
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceCreated(this);
            }
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return surface == null ? null : new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
