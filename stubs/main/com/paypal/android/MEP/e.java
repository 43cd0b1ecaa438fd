/*
 * Stand-in for PayPal's mobile payment library (its obfuscated session class). No payment
 * service can be reached here: every checkout answers unpaid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class e {
	private static e session;
	private String language;

	/** The initialized session, or null. */
	public static e a() {
		return session;
	}

	public static e a(Context context, String appId) {
		session = new e();
		return session;
	}

	/** Whether the session is initialized. */
	public boolean b() {
		return session == this;
	}

	public void a(String language) {
		this.language = language;
	}

	/** Session options; the stand-in has none to set. */
	public void r() {
	}

	public void s() {
	}

	/** The checkout: answers unpaid to the listener, and gives the intent of the checkout screen. */
	public Intent a(m payment, Context context, p listener) {
		listener.b("", "UNPAID");
		return new Intent("com.paypal.android.MEP.CHECKOUT");
	}
}
