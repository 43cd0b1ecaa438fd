/*
 * Turns battery broadcast intents into a percentage stored on the owning BatteryMonitor and
 * forwards that value to the native layer on every broadcast.
 */
package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {

	/** Main instance. */
	final BatteryMonitor owner;

	BatteryReceiver(BatteryMonitor monitor) {
		super();
		this.owner = monitor;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// While charging the level is reported as 101.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			this.owner.batteryLevel = 101;
		} else {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The level is scaled to a percentage only when both extras are present and the scale
			// is positive; otherwise the previous value is kept. For example, level 45 and scale
			// 50 give 4500 / 50 = 90.
			if ((level >= 0) && (scale > 0)) {
				this.owner.batteryLevel = ((level * 100) / scale);
			}
		}
		// This also runs when the extras were missing, so the native side then receives the last
		// known level again.
		Natives.setBatteryLevel(this.owner.batteryLevel);
	}
}
