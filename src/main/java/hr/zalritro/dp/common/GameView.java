/*
 * Shows the engine through OpenGL ES 2 and feeds it keys and touches. A main-thread FrameHandler
 * drives the loop: message 0 calls drawFrame, which runs the engine's input pass and then either
 * asks for a render or posts the next pass, and FrameRenderer draws and posts message 0 again.
 * Message 1 is a 10-second guard armed before each render request and removed in each onDrawFrame
 * call. The engine is fetched in surfaceCreated and is null before that, so onResume checks it.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Main view for OpenGL rendering and input processing.
 */
public final class GameView extends GLSurfaceView {
    /** Handler for scheduling GL frame rendering. */
    FrameHandler frameHandler;
    /** Last set rendering surface width. */
    int width = 0;
    /** Last set rendering surface height. */
    int height = 0;
    /** Time tick of the last frame start. */
    long lastFrameTime = 0;
    /** If true, drawing is skipped until the next input pass. */
    boolean finishRequested = false;
    /** Engine instance, queried from the service when the surface is created. */
    DpEngine engine;
    /** Monitor started and stopped together with the surface. */
    private BatteryMonitor batteryMonitor;

    /**
     * Creates a new game view.
     *
     * @param contx Context containing the view
     */
    public GameView(Context contx) {
        super(contx);
        // The handler runs on the main looper and holds this view weakly; handleMessage skips
        // messages once the view has been collected.
        frameHandler = new FrameHandler(this, contx.getMainLooper());
        batteryMonitor = new BatteryMonitor(contx);
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        setEGLContextClientVersion(2);
        // Above Honeycomb MR2 the surface asks for 8-bit RGBA, and older releases get RGB 565
        // without alpha; both ask for a 16-bit depth and 1-bit stencil buffer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            getHolder().setFormat(PixelFormat.RGBA_8888);
            setEGLConfigChooser(8, 8, 8, 8, 16, 1);
        } else {
            setEGLConfigChooser(5, 6, 5, 0, 16, 1);
        }
        setRenderer(new FrameRenderer(this));
        // Frames are drawn only on requestRender, which drawFrame calls after a pass that returns
        // 0.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Switches to software rendering when OpenGL frames stall after the
     * preferences were written.
     */
    final void fallbackToSoftwareRendering() {
        // Ignored while the engine is paused or before preferences are written; otherwise the
        // profile is set to force software rendering and the service shuts down.
        if (!engine.isPaused() && engine.prefsWritten) {
            Natives.setProfileInt("Main", "ForceSoftRendering", 1);
            DpAppService.shutdown();
        }
    }

    /**
     * Processes inputs for the next frame and either requests a render or
     * schedules the next pass.
     */
    final void drawFrame() {
        // Passes run only while the engine is in the foreground; a paused engine ends the loop
        // until onResume or a surface change posts message 0 again.
        if (!engine.isPaused()) {
            // No surface size yet, so the pass is retried in 40 ms without touching the engine.
            if (width == 0 || height == 0) {
                frameHandler.sendEmptyMessageDelayed(0, 40L);
            } else {
                // Clearing the flag lets onDrawFrame draw again, and lastFrameTime marks the start
                // of this pass for the 40 ms pacing.
                finishRequested = false;
                lastFrameTime = System.currentTimeMillis();
                int ret = engine.processInputs(width, height);
                // A negative input result shuts the service down and 3 finishes the activity; any
                // other value goes to pollRequests, whose negative result, such as -1 when not
                // licensed, also shuts down.
                if (ret < 0) {
                    DpAppService.shutdown();
                } else if (ret == 3) {
                    DpApp.getInstance().finish();
                } else if (engine.pollRequests(ret) < 0) {
                    DpAppService.shutdown();
                } else {
                    // Result 0 means a frame is due: the 10 s software fallback is armed and a
                    // render requested, and onDrawFrame posts the next pass. Other results skip
                    // rendering and post the next pass here.
                    if (ret == 0) {
                        frameHandler.sendEmptyMessageDelayed(1, 10000);
                        requestRender();
                    } else {
                        long curTime = System.currentTimeMillis();
                        // Pads the pass to 40 ms from its start, for example 12 ms spent gives 28
                        // ms; after more than 40 ms the delay is negative and Handler treats it as
                        // zero.
                        long delay = 40L -
                            (curTime - lastFrameTime);
                        frameHandler.sendEmptyMessageDelayed(0, delay);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code;
        // Back, menu and search pass their Android key codes, delete becomes 8 and printing keys
        // send their Unicode character; any other key is left unhandled for the framework.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                code = keyCode;
                break;
            case KeyEvent.KEYCODE_DEL:
                code = 8;
                break;
            default:
                if (event.isPrintingKey()) {
                    code = event.getUnicodeChar();
                    break;
                }
                return false;
        }
        return Natives.key(code, event.getMetaState(), true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        int code;
        // Same mapping as onKeyDown, reported to the native side as a release.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                code = keyCode;
                break;
            case KeyEvent.KEYCODE_DEL:
                code = 8;
                break;
            default:
                if (event.isPrintingKey()) {
                    code = event.getUnicodeChar();
                    break;
                }
                return handled;
        }
        handled = Natives.key(code, event.getMetaState(), false);
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending pass and the fallback guard, so no input pass or software switch runs
        // while paused.
        frameHandler.removeMessages(0);
        frameHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loop only when the engine exists and is in the foreground; otherwise a
        // later surface change starts it.
        if (engine != null && !engine.isPaused()) {
            frameHandler.sendEmptyMessage(0);
        }
    }

    /** Pointer states: 0 marks a pressed pointer, 1 a released one. */
    private final int[] pointerStates =
        new int[] {1, 1, 1, 1, 1};
    private final float[] touchX = new float[5];
    private final float[] touchY = new float[5];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int eventState = 0;
        int pointerIndex = 0;
        // The action selects the new state and the pointer it applies to; for pointer down and up
        // the index sits in bits 8 to 15, so a second finger going down gives index 1 and state 0.
        int maskAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (maskAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                eventState = 0;
                pointerIndex = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                eventState = 1;
                pointerIndex = (action & 0xff00) >> 8;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                eventState = 0;
                pointerIndex = (action & 0xff00) >> 8;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                eventState = 1;
                pointerIndex = 0;
                break;
            default:
                // Other actions pass their own code on as the state.
                eventState = maskAction;
                pointerIndex = 0;
                break;
        }
        // Only five pointers are tracked. Present pointers get rounded coordinates, only the
        // acted-on pointer or every pointer on a move takes the new state, and slots past the
        // pointer count are marked released.
        for (int i = 0; i < 5; i++) {
            if (i < event.getPointerCount()) {
                if (i == pointerIndex ||
                    action == MotionEvent.ACTION_MOVE) {
                    pointerStates[i] = eventState;
                }
                touchX[i] = Math.round(event.getX(i));
                touchY[i] = Math.round(event.getY(i));
            } else {
                pointerStates[i] = 1;
            }
        }
        // Copies are passed, so the next event rewriting the fields does not change arrays already
        // handed over.
        Natives.touch(pointerStates.clone(), touchX.clone(), touchY.clone());
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Screen stays on and the battery monitor runs for as long as the surface exists.
        holder.setKeepScreenOn(true);
        batteryMonitor.start();
        engine = DpAppService.getEngine();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        holder.setKeepScreenOn(false);
        batteryMonitor.stop();
        // Stops the frame loop and the fallback guard before the surface goes away.
        frameHandler.removeMessages(1);
        frameHandler.removeMessages(0);
        if (engine != null) {
            // The engine is sent to the background on the GL thread through queueEvent, in order
            // with its rendering work.
            queueEvent(new PauseEngineTask(this));
        }
        super.surfaceDestroyed(holder);
    }
}
