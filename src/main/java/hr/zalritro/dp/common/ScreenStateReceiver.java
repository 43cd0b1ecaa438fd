package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hides the main surface while the screen is off and shows it again when the user is back.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	final DpApp app;

	ScreenStateReceiver(DpApp app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			app.hideSurface();
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			app.showSurface();
		}
	}
}
