/*
 * Handles the messages of LocationTracker's main-thread handler. Message 43 starts GPS and network
 * updates, and 44 stops them. Message 42, sent by GpsListener on a fix while reporting is on, runs
 * the fix callback. The listening flag makes repeated starts or stops do nothing.
 */
package hr.zalritro.dp.common;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

/**
 * Main-thread callback that starts (43) and stops (44) location updates and
 * runs the fix callback (42).
 */
final class TrackerCallback implements Handler.Callback {
    final LocationTracker tracker;

    /**
     * Creates a new tracker callback.
     *
     * @param track Location tracker
     */
    TrackerCallback(LocationTracker track) {
        tracker = track;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        // Without a location manager every message is consumed as handled, fix callbacks included.
        if (tracker.locationManager == null) {
            return true;
        }
        switch (msg.what) {
            case 43:
                if ((tracker.locationManager != null)
                    && !tracker.listening) {
                    // Fixes are not reported right after a start; setGpsActive(true) must turn
                    // reporting on. listening is set even if requestProvider swallowed a failure.
                    tracker.listeners[0].setReportFixes(false);
                    tracker.requestProvider(LocationManager.GPS_PROVIDER,
                        tracker.listeners[0]);
                    tracker.requestProvider(LocationManager.NETWORK_PROVIDER,
                        tracker.listeners[1]);
                    tracker.listening = true;
                }
                break;
            case 44:
                if ((tracker.locationManager != null)
                    && tracker.listening) {
                    try {
                        // Reporting is turned off before removal; removal failures are ignored and
                        // listening is cleared anyway.
                        tracker.listeners[0].setReportFixes(false);
                        tracker.locationManager.removeUpdates(
                            tracker.listeners[0]);
                        tracker.locationManager.removeUpdates(
                            tracker.listeners[1]);
                    } catch (Exception e) {
                    }
                    tracker.listening = false;
                }
                break;
            case 42:
                if (tracker.onFix != null) {
                    tracker.onFix.run();
                }
                break;
            default:
                // Returning false lets the Handler handle unknown messages itself.
                ret = false;
                break;
        }
        return ret;
    }
}
