/*
 * Stand-in for PayPal's payment result listener.
 */
package com.paypal.android.MEP;

public interface p {
	/** Cancelled. */
	void a();

	/** Paid. */
	void a(String payKey, String status);

	/** Failed. */
	void b(String payKey, String status);
}
