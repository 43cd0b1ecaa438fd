/*
 * Collects an HTTP answer for ActivationClient. onState records progress, while onResponse sets
 * the state to 4, keeps the status code and reads a 2xx body into a string, which sendAndParseJson
 * later parses.
 */
package hr.zalritro.dp.common;

import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

final class ResponseBuffer implements HttpCallback.IHttpResponder {

    String body;

    /** Main instance. */
    final ActivationClient owner;

    int state;
    int statusCode;

    ResponseBuffer(ActivationClient instance) {
        this.owner = instance;
        this.state = 0;
        this.statusCode = 0;
    }

    @Override
    @SneakyThrows
    public void onResponse(HttpCallback httpCallback, HttpResponse response) {
        // The body is cleared first, so a non-2xx answer leaves it null, and sendAndParseJson
        // treats that as no result.
        this.body = null;
        final int statusCode = response.getStatusLine().getStatusCode();

        this.state = 4;
        this.statusCode = statusCode;

        if ((statusCode < 200) || (statusCode > 299)) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        final InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
        final char[] buffer = new char[4096];
        int count;
        // Reads 4096 chars at a time until read signals the end; the reader uses the platform
        // default charset.
        while ((count = reader.read(buffer)) > 0) {
            builder.append(buffer, 0, count);
        }
        this.body = builder.toString();
    }

    @Override
    public void onState(HttpCallback httpCallback, short state) {
        this.state = state;
        // Each state change clears the status code, so only a response sets it.
        this.statusCode = 0;
    }
}
