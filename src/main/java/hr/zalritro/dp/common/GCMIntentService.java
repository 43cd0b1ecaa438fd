/*
 * Registers the device for cloud messaging and reports each outcome to native code through
 * setMessagingDeviceToken. Code 0 carries a registration id; -1, -2, -3 and -4 carry failure text
 * or ids from the paths below. Payloads in "message_data" are Base64-decoded as UTF-8 and passed
 * to DpApp as an intent extra. The sender id is read once from a string resource whose id is held
 * in a StringIds field, and is then cached.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import hr.zalritro.dp.error.ApiException;
import hr.zalritro.dp.error.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class GCMIntentService extends GCMBaseIntentService {

	private static String senderId = null;

	public static void register(Context context) {
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			// Below FROYO, or when the com.google.android.gsf package is missing, -1 is reported
			// and no registration is attempted.
			if (sdkVersion < Build.VERSION_CODES.FROYO) {
				throw new UnsupportedOperationException("Device must be at least API Level " + Build.VERSION_CODES.FROYO +
						" (instead of " + sdkVersion + ")");
			}
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getPackageInfo("com.google.android.gsf", 0);
			} catch (PackageManager.NameNotFoundException e) {
				throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
			}
		} catch (UnsupportedOperationException e) {
			Natives.setMessagingDeviceToken(-1, "GCM not supported on this device");
			return;
		}
		try {
			com.google.android.gcm.GCMRegistrar.checkManifest(context);
		} catch (IllegalStateException ex) {
			Natives.setMessagingDeviceToken(-2, "manifest not properly configured");
			return;
		}
		if (!loadSenderId(context)) {
			Natives.setMessagingDeviceToken(-2, "application not properly configured");
			return;
		}
		String registrationId = com.google.android.gcm.GCMRegistrar.getRegistrationId(context);
		// With no stored id, registration is requested, and b reports the id later with code 0; a
		// stored id is reported right away.
		if (registrationId.length() == 0) {
			com.google.android.gcm.GCMRegistrar.register(context, senderId);
		} else {
			Natives.setMessagingDeviceToken(0, registrationId);
		}
	}

	// The sender id resource is looked up by field name.
	@SuppressWarnings("unchecked")
	private static boolean loadSenderId(Context context) {
		// On any reflection or resource failure senderId stays null, so the next call tries again.
		if (senderId == null) {
			try {
				Class cls = StringIds.class;
				Field f = cls.getField("l");
				senderId = context.getString(((Integer) f.get(null)).intValue());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected final void a(Intent intent) {
		String msg = intent.getStringExtra("message_data");
		if (msg != null) {
			try {
				// A decode failure is only printed, and the message is dropped.
				msg = new String(Base64Codec.decode(msg), "UTF8");
				Intent notifyIntent = new Intent();
				notifyIntent.setClass(this, hr.zalritro.dp.common.DpApp.class);
				// NEW_TASK is required when an activity is started from a non-activity context;
				// DpApp receives the extra through onNewIntent.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notifyIntent.putExtra("message_data", msg);
				getApplication().startActivity(notifyIntent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void a(String errorId) {
		Natives.setMessagingDeviceToken(-4, errorId);
	}

	@Override
	protected final String[] getSenderIds(Context context) {
		loadSenderId(context);
		return new String[] { senderId };
	}

	@Override
	protected final void b(String registrationId) {
		Natives.setMessagingDeviceToken(0, registrationId);
	}

	@Override
	protected final void c(String registrationId) {
		Natives.setMessagingDeviceToken(-3, registrationId);
	}
}
