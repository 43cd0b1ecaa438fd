package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The class BatteryMonitor listens for battery state changes.
 */

public final class BatteryMonitor {
    /* Related to the battery monitor */
    private BroadcastReceiver batteryReceiver;
    private IntentFilter batteryFilter;
    private Context context;
    int batteryLevel;

    public BatteryMonitor(Context context) {
        this.batteryFilter = new IntentFilter (Intent.ACTION_BATTERY_CHANGED);
        this.batteryReceiver = new BatteryReceiver(this);
        this.context = context;
    }

    /**
     * This method stops the battery monitoring.
     */
    public final void stop() {
        try {context.unregisterReceiver (batteryReceiver);} catch (Exception e) {
        	e.getLocalizedMessage ();
        }
    }

    /**
     * This method starts the battery monitoring.
     */
    public final void start() {
        context.registerReceiver (batteryReceiver, batteryFilter);
    }
}
