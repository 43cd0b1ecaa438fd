/*
 * Stand-in for Google's licence checker client (the obfuscated licensing library), which asks
 * the store's licence server. No such server can be reached here: this one always refuses.
 */
package com.android.vending.licensing;

import android.content.Context;

public class f {
	public f(Context context) {
	}

	/** Asks the licence server; its answer is left in the policy. */
	public void a(l policy, int nonce) {
		policy.answer = 1; // not licensed
		policy.data = null;
	}
}
