/*
 * Holds a request's id (default -1), command and payload text.
 */
package hr.zalritro.dp.api;

public final class ApiRequest {
	public int requestId = -1;
	public String command = "";
	public String payload = "";
}
