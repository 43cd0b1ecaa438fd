package hr.zalritro.dp.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The frame thread handler.
 */
final class FrameHandler extends Handler {

    /** Parent view that can be redrawn. */
    final WeakReference<GameView> viewRef;

    /**
     * Creates a new frame thread handler.
     *
     * @param view parent view that can be redrawn
     * @param looper message queue to attach to
     */
    public FrameHandler(GameView view, Looper looper) {
        super(looper);
        viewRef = new WeakReference<GameView>(view);
    }

    /** Message 0 draws the next frame, message 1 falls back to software rendering. */
    @Override
    public final void handleMessage(Message msg) {
        GameView view = viewRef.get();
        if (view != null) {
            if (msg.what == 0) {
                view.drawFrame();
            } else if (msg.what == 1) {
                view.fallbackToSoftwareRendering();
            }
        }
    }
}
