/*
 * Stand-in for Samsung's in-app purchase listener interface.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface ad {
	/** Purchase finished: 0 paid. */
	void a(int result, ak item);

	/** Item list fetched: 0 success. */
	void a(int result, ArrayList items);

	/** Purchase information, before a successful purchase. */
	void a(aj purchaseInfo);

	/** Purchased items listed: 0 success. */
	void b(int result, ArrayList items);
}
