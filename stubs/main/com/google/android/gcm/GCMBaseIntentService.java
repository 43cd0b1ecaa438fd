/*
 * Stand-in for the push client library's intent service: hands a registration answer, an error,
 * an unregistration or a message to the app's overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(this, registrationId);
				b(registrationId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(this, "");
				c(unregistered);
			} else {
				a(intent.getStringExtra("error"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			a(intent);
		}
	}

	/** A message arrived. */
	protected abstract void a(Intent intent);

	/** Registration failed. */
	protected abstract void a(String errorId);

	/** Registered. */
	protected abstract void b(String registrationId);

	/** Unregistered. */
	protected abstract void c(String registrationId);

	protected String[] getSenderIds(Context context) {
		return new String[0];
	}
}
