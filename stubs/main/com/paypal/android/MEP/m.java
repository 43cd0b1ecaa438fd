/*
 * Stand-in for PayPal's payment description. The stand-in checks nothing out, so it keeps none of
 * the details the app sets.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class m {
	public void a(String currency) {
	}

	public void b(String recipient) {
	}

	public void a(BigDecimal subtotal) {
	}

	public void k() {
	}

	public void c(String description) {
	}

	public void e(String merchant) {
	}

	public void a(k details) {
	}

	public void d(String memo) {
	}
}
