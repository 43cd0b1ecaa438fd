/*
 * Draws GL frames and keeps GameView's loop going through its FrameHandler. A surface change
 * records the size, sends a running engine to the background, brings it back to the foreground and
 * posts an input pass. Each drawn frame posts the next pass, paced to 40 ms.
 */
package hr.zalritro.dp.common;

import android.opengl.GLException;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the GL surface. After each frame it schedules the next input
 * pass on the view's {@code frameHandler}.
 */
final class FrameRenderer implements GLSurfaceView.Renderer {
    final GameView view;

    FrameRenderer(GameView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        view.width = width;
        view.height = height;
        // Blocks drawing until drawFrame runs the next input pass.
        view.finishRequested = true;
        if (!view.engine.isPaused()) {
            view.frameHandler.removeMessages(0);
            view.frameHandler.removeMessages(1);
            view.engine.enterBackground();
        }
        view.engine.onSurfaceReady(view.width, view.height, true);
        view.frameHandler.sendEmptyMessage(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (view.width > 0 && view.height > 0 && !view.finishRequested) {
            try {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
                DpEngine.renderOpenGlFrame();
            } catch (GLException e) {
            }
        }
        long min = System.currentTimeMillis() - view.lastFrameTime;
        // Delay is what is left of 40 ms since the pass began, at least 1 ms: 15 ms elapsed gives
        // 25 ms, 60 ms gives 1 ms.
        long delayTime = Math.max(40L - min, 1L);
        view.frameHandler.sendEmptyMessageDelayed(0, delayTime);
        view.frameHandler.removeMessages(1);
    }
}
