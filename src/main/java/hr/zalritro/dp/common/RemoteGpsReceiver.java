package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

/**
 * GPS position receiver. Receives location intents from a remote GPS source.
 */
final class RemoteGpsReceiver extends BroadcastReceiver {
    final LocationTracker tracker;

    /**
     * Creates a new GPS receiver.
     *
     * @param locator Location tracker this listener reports to
     * @param contx context the receiver is registered with
     */
    public RemoteGpsReceiver(LocationTracker locator, Context contx) {
        super();
        tracker = locator;
        IntentFilter filter = new IntentFilter();
        filter.addAction("hr.zalritro.dp.remote_gps");
        contx.registerReceiver(this, filter);
    }

    /**
     * Unregisters this object from the Android receiver framework.
     *
     * @param contx context the receiver was registered with
     */
    public void unregister(Context contx) {
        try {
            contx.unregisterReceiver(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("hr.zalritro.dp.remote_gps".equals(intent.getAction())) {
            Object extra;
            try {
                extra = intent.getParcelableExtra("position");
            } catch (RuntimeException e) {
                return;
            }
            if (!(extra instanceof Location)) {
                return;
            }
            Location loc = (Location) extra;
            Natives.setGpsStatus(true);
            tracker.listeners[0].onLocationChanged(loc);
        }
    }
}
