/*
 * Stand-in for PayPal's invoice (tax, shipping, items). Keeps none of the details.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

public class k {
	public void a(BigDecimal tax) {
	}

	public void b(BigDecimal shipping) {
	}

	public void a(ArrayList items) {
	}
}
