package hr.zalritro.dp.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.LinkedList;

import hr.zalritro.dp.api.ApiRequest;

/**
 * Engine control interface.
 */
public final class DpEngine {

    /**
     * Queue to hold the incoming events before they can be safely processed.
     */
    private static LinkedList<ApiRequest> requestQueue =
        new LinkedList<ApiRequest>();
    /** Context for preferences and alarms. */
    private final Context context;
    /** GPS listener fronting object. */
    final LocationTracker locationTracker;
    /** License enforcer object. */
    private final LicenseChecker gate;
    /**
     * The engine needs to be initialized using the native call with the
     * real rendering surface. This indicates whether it's been called.
     */
    private boolean engineReady = false;
    /** Whether the engine is currently in the background. */
    private boolean paused = true;
    /** Whether the API is enabled. */
    private boolean apiEnabled = false;
    /** Global flag indicating application preferences were written. */
    boolean prefsWritten = false;

    /**
     * Full constructor for the new engine.
     *
     * @param contx Context containing the calling object
     * @param gt License monitor
     * @param locations Location tracker
     */
    public DpEngine(Context contx, LicenseChecker gt,
        LocationTracker locations) {
        apiEnabled = ApiBroadcastReceiver.isApiEnabled(contx);
        gate = gt;
        locationTracker = locations;
        context = contx;
        locationTracker.setFixCallback(new ResumeTask(this));
    }

    /**
     * Renders an OpenGL frame.
     */
    public static void renderOpenGlFrame() {
        Natives.opengl_frame();
    }

    /**
     * Pushes the API request to an event queue for later retrieval.
     *
     * @param req API request to push to event queue
     */
    public static void enqueueRequest(ApiRequest req) {
        requestQueue.add(req);
    }

    /**
     * Writes the initialization preferences once, then either schedules an
     * application restart or processes the next queued API request.
     *
     * @param frameStatus status code of the last frame; -2 schedules a
     *              restart
     * @return -1 when not licensed, -2 when a restart was scheduled, else 0
     */
    public int pollRequests(int frameStatus) {
        if (!gate.isLicensed()) {
            return -1;
        }
        if (!prefsWritten && Natives.initialized()) {
            SharedPreferences prefs =
                context.getSharedPreferences(
                    DpApp.class.getName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(
                    "hr.zalritro.dp.common.app_initialized",
                    DpApp.getVersionCode(context));
                editor.putBoolean("hr.zalritro.dp.common.api_enabled",
                    Natives.canUseAPI());
                editor.commit();
            }
            prefsWritten = true;
        }
        if (frameStatus == -2) {
            AlarmManager mgr = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
            Intent startIntent =
                new Intent(context, DpApp.class);
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mPendingStartIntent =
                PendingIntent.getActivity(context, 0,
                startIntent, 0);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() +
                1000L, mPendingStartIntent);
            return frameStatus;
        } else if (prefsWritten) {
            ApiRequest req = requestQueue.poll();
            if (req != null) {
                Natives.processRequest(req.command, req.requestId,
                    req.payload);
            }
        }
        return 0;
    }

    /**
     * Hands all queued requests to the engine now, under the same
     * conditions as pollRequests: licensed, preferences written.
     */
    public void processIntents() {
        while (!requestQueue.isEmpty() && pollRequests(0) == 0
            && prefsWritten) {
        }
    }

    /**
     * Processes the existing inputs and places them in the engine's input
     * request queue.
     *
     * @param width rendering surface width
     * @param height rendering surface height
     * @return Return code from input processing
     */
    final int processInputs(int width, int height) {
        locationTracker.reportLocation();
        return Natives.process_inputs(width, height);
    }

    /**
     * Renders the next soft frame into the given bitmap.
     *
     * @param fullFrame Whether the surface has just changed, so that the
     *   frame has to be rendered fully.
     * @param frameBitmap The bitmap to render into
     * @return Return code from video frame rendering
     */
    public int renderSoftFrame(boolean fullFrame, Bitmap frameBitmap) {
        locationTracker.reportLocation();
        return Natives.soft_frame(frameBitmap, fullFrame);
    }

    /**
     * Initializes the native engine, once.
     *
     * @param width rendering surface width
     * @param height rendering surface height
     * @param useOpenGl Whether OpenGL is used
     * @return Whether the engine initialization passed
     */
    public boolean initEngine(int width, int height, boolean useOpenGl) {
        if (!engineReady) {
            if (Natives.init(width, height, useOpenGl,
                DpApp.getInstance().getScreenDpi()) < 0) {
                DpAppService.shutdown();
                return false;
            }
            engineReady = true;
        }
        return true;
    }

    /**
     * Called once the rendering surface is ready. Starts location updates,
     * initializes the engine and brings it to the foreground.
     *
     * @param width rendering surface width
     * @param height rendering surface height
     * @param useOpenGl Whether OpenGL is used
     */
    public void onSurfaceReady(int width, int height, boolean useOpenGl) {
        locationTracker.setGpsActive(false);
        locationTracker.scheduleStartGps();
        if (initEngine(width, height, useOpenGl)) {
            paused = false;
            Natives.background(false);
        }
    }

    /**
     * Runs one background frame of the engine.
     *
     * @return false when the engine is not initialized, or when the frame
     *   failed and the API is not enabled.
     */
    public boolean runBackgroundFrame() {
        if (!engineReady) {
            return false;
        }
        pollRequests(0);
        locationTracker.reportLocation();
        int frameStatus = Natives.backgroundFrame();
        if (frameStatus < 0) {
            if (!apiEnabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the engine into the background when the main view is no longer
     * shown, and stops or keeps location updates depending on the result.
     */
    public void enterBackground() {
        paused =
            true;
        int bgRes = Natives.background(true);
        if (bgRes == 1 && !apiEnabled) {
            locationTracker.scheduleStopGps();
        } else if (bgRes == -1) {
            DpAppService.shutdown();
        } else {
            locationTracker.setGpsActive(true);
        }
    }

    /**
     * Whether we're paused or not.
     *
     * @return whether we're paused or not
     */
    public boolean isPaused() {
        return paused;
    }
}
