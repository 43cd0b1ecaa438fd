/*
 * Stand-in for Samsung's in-app purchase client (obfuscated library). No store can be reached
 * here: the item lists are the ones put under their group in items, a group it does not hold
 * fails to fetch, and every purchase answers unpaid.
 */
package com.samsungapps.plasma;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class ac {
	/** The store's items, by item group. */
	public static final HashMap<String, ArrayList<i>> items = new HashMap<String, ArrayList<i>>();

	private final String itemGroupId;
	private ad listener;

	public ac(String itemGroupId, Activity activity) {
		this.itemGroupId = itemGroupId;
	}

	public void a(ad listener) {
		this.listener = listener;
	}

	/** Connects to the store; the stand-in has nothing to connect to. */
	public void a() {
	}

	/** Fetches the item list of the group. */
	public void a(int requestId) {
		ArrayList<i> list = items.get(itemGroupId);
		listener.a(list == null ? 1 : 0, list == null ? null : new ArrayList<i>(list));
	}

	/** Purchases an item: answered unpaid. */
	public void a(int requestId, String itemId) {
		listener.a(1, (ak) null);
	}

	/** Lists the purchased items: there are none. */
	public void b(int requestId) {
		listener.b(0, new ArrayList<ak>());
	}
}
