/*
 * Stand-in for the licensing library's policy, which keeps the licence server's last answer.
 */
package com.android.vending.licensing;

public class l {
	int answer = 8; // no answer yet
	String data;

	/** The last answer: 0 licensed, 1 not licensed, ... 8 no answer yet. */
	public int a() {
		return answer;
	}

	/** The data that came with the last answer. */
	public String b() {
		return data;
	}
}
