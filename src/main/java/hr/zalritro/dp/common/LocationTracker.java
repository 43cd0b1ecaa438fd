package hr.zalritro.dp.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * GPS location tracker.
 */
public final class LocationTracker {

    /** Outer context. */
    final DpAppService service;
    /** Time of the last GPS fix. */
    private long lastFixTime = 0;
    /** Remote GPS receiver object. */
    private RemoteGpsReceiver gpsReceiver = null;
    /**
     * Android manager object to handle location management for both the GPS
     * and the network provider.
     */
    final LocationManager locationManager;

    /**
     * Main-thread handler that starts and stops location updates and runs
     * the fix callback.
     */
    Handler handler;

    /**
     * Listeners that receive location and status updates. Listener number 0
     * is for the GPS provider, listener number 1 for the network provider.
     */
    GpsListener[] listeners = new GpsListener[] {
        new GpsListener(this), new GpsListener(this) };

    /** Callback run when a fix is reported. */
    Runnable onFix;

    /** Whether we're currently tracking. */
    boolean listening;

    /**
     * Creates a new GPS listener fronting object.
     *
     * @param svc service this object belongs to
     */
    public LocationTracker(DpAppService svc) {
        service = svc;
        handler = new Handler(Looper.getMainLooper(), new TrackerCallback(this));
        locationManager = (LocationManager)
            service.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Natives.setGpsStatus(false);
        }
        gpsReceiver = new RemoteGpsReceiver(this, service);
    }

    /**
     * Requests the location provider from the Android location service.
     *
     * @param provider Provider name to request
     * @param listener Listener that will receive location readouts
     */
    final void requestProvider(String provider, GpsListener listener) {
        try {
            locationManager.requestLocationUpdates(provider, 1000L,
               0.0f, listener);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.onLocationChanged(location);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases any resources held by this object.
     */
    public void release() {
        gpsReceiver.unregister(service);
        gpsReceiver = null;
    }

    /**
     * Sets the fix callback.
     *
     * @param cb Callback to use when GPS lock is obtained.
     */
    public void setFixCallback(Runnable cb) {
        onFix = cb;
    }

    /**
     * Sets whether GPS fixes are reported to the fix callback. Disabling also
     * drops reports still pending.
     */
    public void setGpsActive(boolean active) {
        if (!active) {
            handler.removeMessages(42);
        }
        listeners[0].setReportFixes(active);
    }

    /**
     * Passes the last location to the native engine, or starts location
     * updates if they are not running.
     */
    public void reportLocation() {
        if (listening) {
            Location loc = listeners[0].getLastLocation();
            if (loc == null) {
                loc = listeners[1].getLastLocation();
                if (loc != null && loc.getTime() < lastFixTime) {
                    loc = null;
                }
            } else {
                lastFixTime = loc.getTime();
            }
            if (loc != null) {
                Natives.setLocation(loc.getLatitude(), loc.getLongitude(),
                    loc.getTime(), (float) loc.getAltitude(), loc.getSpeed(),
                    loc.getBearing(), loc.getAccuracy());
            }
        } else {
            scheduleStartGps();
        }
    }

    /** Posts start message to the message queue. */
    public void scheduleStartGps() {
        if (!handler.hasMessages(43)) {
            handler.sendEmptyMessage(43);
        }
    }

    /** Posts stop message to the message queue. */
    public void scheduleStopGps() {
        if (!handler.hasMessages(44)) {
            handler.sendEmptyMessage(44);
        }
    }
}
