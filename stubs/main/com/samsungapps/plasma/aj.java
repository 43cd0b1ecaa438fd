/*
 * Stand-in for Samsung's purchase information (verification URL and its parameters).
 */
package com.samsungapps.plasma;

public class aj {
	String purchaseId;
	String url;
	String param1;
	String param2;
	String param3;

	public String a() {
		return purchaseId;
	}

	public String b() {
		return url;
	}

	public String c() {
		return param1;
	}

	public String d() {
		return param2;
	}

	public String e() {
		return param3;
	}
}
