/*
 * Points the messaging receiver at GCMIntentService by its fully qualified class name.
 */
package hr.zalritro.dp.common;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class DpGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected final String getGCMIntentServiceClassName(Context context) {
		return "hr.zalritro.dp.common.GCMIntentService";
	}
}
