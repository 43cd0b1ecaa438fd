/*
 * Stand-in for the push client library's registrar. There is no push server here: register()
 * sends the registration request, and the answer comes back as an intent to the app's receiver.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
	static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";

	/** Throws IllegalStateException unless the manifest declares the push permission and receiver. */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try {
			pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
			ActivityInfo[] receivers = pm.getPackageInfo(pkg, PackageManager.GET_RECEIVERS).receivers;
			for (int i = 0; receivers != null && i < receivers.length; i++) {
				if (SEND_PERMISSION.equals(receivers[i].permission)) {
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e.getMessage());
		}
		throw new IllegalStateException("No receiver allowed to receive " + SEND_PERMISSION);
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String id) {
		context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", id).commit();
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	/** Called when the activity goes: the stand-in keeps no receiver to release. */
	public static void b(Context context) {
	}
}
