/*
 * Carries a reply's request id, command and payload, set together by the constructor.
 */
package hr.zalritro.dp.api;

public final class ApiResponse {
	public ApiResponse(int requestId, String command, String payload) {
		this.requestId = requestId;
		this.command = command;
		this.payload = payload;
	}

	public int requestId = -1;
	public String command = "";
	public String payload = "";
}
