package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ApiBroadcastReceiver extends BroadcastReceiver {
	public static boolean isApiEnabled(Context context) {
		SharedPreferences preferences
			= context.getSharedPreferences(DpApp.class.getName(), Context.MODE_PRIVATE);

		return preferences != null? preferences.getBoolean("hr.zalritro.dp.common.api_enabled", false): false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Provjeri je li uključen API pristup u postavkama te je li dobiven
		// intent za taj API.
		if (!intent.getAction().equals("hr.zalritro.dp.api")
			|| intent.getData() == null
			|| !isApiEnabled(context))
			return;

		boolean isBtf = intent.getBooleanExtra("bring_to_front", false);
		boolean isDpa = DpAppService.getInstance() != null;

		if (isDpa && !isBtf) {
			// Ako je DPA već pokrenut dostavi mu intent za obradu.
			IntentRouter.handle(intent);

			DpAppService.getEngine().processIntents();
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context.getApplicationContext(), DpApp.class);
			context.startActivity(intent);
		}
	}
}
