package hr.zalritro.dp.common;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Android location listener that keeps the last fix and propagates GPS
 * status changes to the native side.
 */
final class GpsListener implements LocationListener {

    /** Last location acquired by the listener. */
    private Location lastLocation;
    /** Outer GPS locator. */
    final LocationTracker owner;
    /** Whether new fixes are reported to the tracker's handler. */
    private boolean reportFixes;

    /**
     * Creates a new location listener attached to the GPS locator.
     * By default, the fixes from the listener aren't reported.
     *
     * @param tracker GPS locator this listener feeds
     */
    public GpsListener(LocationTracker tracker) {
        owner = tracker;
        lastLocation = null;
        reportFixes = false;
    }

    /**
     * Returns the last previously acquired location fix.
     *
     * @return the last previously acquired location fix
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Sets whether location changes are reported to the callback object.
     *
     * @param enableReport report location changes
     */
    final void setReportFixes(boolean enableReport) {
        reportFixes = enableReport;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            lastLocation = location;
            if (reportFixes) {
                owner.handler.sendEmptyMessage(42);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(owner.service, R.string.gps_disabled,
                Toast.LENGTH_LONG).show();
            Natives.setGpsStatus(false);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            Natives.setGpsStatus(true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            if (status == LocationProvider.OUT_OF_SERVICE) {
                lastLocation = null;
                Toast.makeText(owner.service, R.string.gps_disabled,
                    Toast.LENGTH_LONG).show();
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                lastLocation = null;
            }
            Natives.setGpsStatus(status != LocationProvider.OUT_OF_SERVICE);
        }
    }
}
