/*
 * Stand-in for PayPal's invoice item. Keeps none of the details.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class l {
	public void b(String id) {
	}

	public void a(String name) {
	}

	public void b(BigDecimal unitPrice) {
	}

	public void f() {
	}

	public void a(BigDecimal totalPrice) {
	}
}
