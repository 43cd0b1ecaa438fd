/*
 * Checked exception type that can carry an optional detail message.
 */
package hr.zalritro.dp.error;

public final class ApiException extends Exception {
	public ApiException() {}

	public ApiException(String msg) {
		super(msg);
	}
}
