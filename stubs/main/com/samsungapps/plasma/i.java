/*
 * Stand-in for Samsung's item information.
 */
package com.samsungapps.plasma;

public class i {
	private final String storeId;
	private final String name;
	private final String priceText;
	private final double price;
	private final String currency;
	private final String itemId;

	public i(String itemId, String storeId, String name, String priceText, double price, String currency) {
		this.itemId = itemId;
		this.storeId = storeId;
		this.name = name;
		this.priceText = priceText;
		this.price = price;
		this.currency = currency;
	}

	/** The store's id of the item. */
	public String a() {
		return storeId;
	}

	public String b() {
		return name;
	}

	public String c() {
		return priceText;
	}

	public double d() {
		return price;
	}

	public String e() {
		return currency;
	}

	/** The app's id of the item. */
	public String f() {
		return itemId;
	}
}
