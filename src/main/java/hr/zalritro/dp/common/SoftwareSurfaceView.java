/*
 * Shows the engine by software rendering into an RGB 565 bitmap that is copied onto the surface. A
 * main-thread RenderHandler runs renderFrame, which posts itself again 33 ms ahead, so frames
 * recur until a result stops the loop or the surface goes. surfaceChanged and surfaceDestroyed set
 * surfaceState, which renderFrame reads to skip drawing or to render a full frame. Keys and
 * touches reach the native side in the same form as in the OpenGL view.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Main view for software-only rendering.
 */
final class SoftwareSurfaceView extends SurfaceView
    implements SurfaceHolder.Callback {

    /** Monitor started and stopped together with the surface. */
    private BatteryMonitor batteryMonitor;
    /** Engine instance, queried from the service when the surface is created. */
    private DpEngine engine;
    /** Surface to paint on. */
    private SurfaceHolder holder;
    /** Image-backed canvas to paint on. */
    private Bitmap frameBitmap = null;
    /** Handler for scheduling frame rendering. */
    private RenderHandler frameHandler;
    /**
     * Current main rendering surface state: 0 while the surface is not usable,
     * 1 while rendering, 2 when the surface changed and a full frame is due.
     */
    private volatile int surfaceState = 1;

    /**
     * Creates a new game view.
     *
     * @param contx Context containing the view
     */
    public SoftwareSurfaceView(Context contx) {
        super(contx);
        batteryMonitor = new BatteryMonitor(contx);
        holder = getHolder();
        holder.addCallback(this);
        // The handler runs on the main looper and holds this view weakly, so queued frames do
        // nothing once the view is gone.
        frameHandler = new RenderHandler(this, contx.getMainLooper());
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /** Renders one software frame and schedules the next one. */
    final void renderFrame() {
        int width = getWidth();
        int height = getHeight();
        // initEngine initializes only once and then returns true; a failing first init shuts the
        // service down and the loop is not rescheduled.
        if (!engine.initEngine(width, height, false)) {
            DpAppService.shutdown();
        } else {
            // Created here at the current view size only if surfaceChanged has not made a bitmap
            // yet.
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            }
            // The next frame is posted before rendering, so the loop continues unless a later
            // branch removes the message.
            frameHandler.sendEmptyMessageDelayed(0, 33L);
            Natives.background(false);
            int ret = 0;
            // Renders only while the surface is usable; state 2 asks the engine for a full frame
            // once and then drops back to 1.
            if (surfaceState != 0 &&
                getHolder().getSurface().isValid()) {
                ret = engine.renderSoftFrame(surfaceState == 2, frameBitmap);
                if (surfaceState == 2) {
                    surfaceState = 1;
                }
                // Result 0 means a new image to copy onto the surface; the canvas is released in
                // finally whenever one was obtained.
                if (ret == 0) {
                    Canvas canvas = null;
                    try {
                        canvas = holder.lockCanvas();
                        if (canvas != null) {
                            canvas.drawBitmap(frameBitmap, 0,
                                0, null);
                        }
                    } finally {
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                // Result 3 ends the activity and the loop. Other non-negative results go to
                // pollRequests, which here returns 0, or -1 when not licensed.
                if (ret == 3) {
                    frameHandler.removeMessages(0);
                    DpApp.getInstance().finish();
                    return;
                } else if (ret >= 0) {
                    ret = engine.pollRequests(ret);
                }
            }
            // Any negative result, from rendering or from pollRequests, stops the loop and shuts
            // the service down; ret stays 0 when drawing was skipped.
            if (ret < 0) {
                frameHandler.removeMessages(0);
                DpAppService.shutdown();

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code;
        // Back, menu and search keep their Android key codes, delete becomes 8 and printing keys
        // send their Unicode character; others are left unhandled.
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
        // Same mapping as onKeyDown, reported as a release.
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

    /** Pointer states: 0 marks a pressed pointer, 1 a released one. */
    final int[] pointerStates =
        new int[] {1, 1, 1, 1, 1};
    final float[] touchX = new float[5];
    final float[] touchY = new float[5];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int eventState = 0;
        int pointerIndex = 0;
        // The action selects the new state and the pointer it applies to; pointer down and up
        // carry the index in bits 8 to 15, so a third finger lifting gives index 2 and state 1.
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
        // Five slots are tracked: present pointers get rounded coordinates, the acted-on pointer
        // or every pointer on a move takes the new state, and slots past the pointer count are
        // marked released.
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
        Natives.touch(pointerStates, touchX, touchY);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
        int height) {
        // State 0 marks the surface unusable while the engine resumes and the bitmap is rebuilt at
        // the new size; state 2 then forces a full first frame.
        surfaceState = 0;
        engine.onSurfaceReady(width, height, false);
        frameBitmap = Bitmap.createBitmap(width, height,
            Bitmap.Config.RGB_565);
        surfaceState = 2;
        // Removing any pending frame before posting one keeps a single frame loop running.
        frameHandler.removeMessages(0);
        frameHandler.sendEmptyMessage(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        batteryMonitor.start();
        surfaceHolder.setKeepScreenOn(true);
        // The engine is fetched here, before surfaceChanged and renderFrame use it.
        engine = DpAppService.getEngine();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceHolder.setKeepScreenOn(false);
        // State 0 and the removed message stop further drawing before the engine is sent to the
        // background on this thread.
        surfaceState = 0;
        frameHandler.removeMessages(0);
        engine.enterBackground();
        batteryMonitor.stop();
    }
}
