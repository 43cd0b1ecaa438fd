/*
 * Stand-in for Samsung's purchased item.
 */
package com.samsungapps.plasma;

public class ak {
	String name;
	String itemId;
	String paymentId;

	public String b() {
		return name;
	}

	public String f() {
		return itemId;
	}

	public String h() {
		return paymentId;
	}
}
