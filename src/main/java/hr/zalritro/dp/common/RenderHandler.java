package hr.zalritro.dp.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler for painting with the software renderer, on the given surface upon
 * request.
 */
final class RenderHandler extends Handler {
    /** Parent view that can be redrawn. */
    final WeakReference<SoftwareSurfaceView> viewRef;

    /**
     * Creates a new frame thread handler.
     *
     * @param view parent view that can be redrawn
     * @param looper message queue to attach to
     */
    public RenderHandler(SoftwareSurfaceView view, Looper looper) {
        super(looper);
        viewRef = new WeakReference<SoftwareSurfaceView>(view);
    }

    /** Renders the next frame of the view, if it still exists. */
    @Override
    public final void handleMessage(Message msg) {
        SoftwareSurfaceView view = viewRef.get();
        if (view != null) {
            view.renderFrame();
        }
    }
}
