/*
 * Streams an HTTP answer to the native object identified by httpCallback.self through
 * Natives.dispatchState: first the headers with the status code, then each read chunk with its
 * byte count, then done. Both callbacks do nothing when self is 0.
 */
package hr.zalritro.dp.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

final class ResponseDispatcher implements HttpCallback.IHttpResponder {
    @Override
    @SneakyThrows
    public void onResponse(HttpCallback httpCallback, HttpResponse response) {
        // A zero handle means there is no native receiver, so the response is dropped unread.
        if (httpCallback.self == 0L) {
            return;
        }

        int statusCode = response.getStatusLine().getStatusCode();
        // An answer without a body (HEAD, 204) has no entity: it ends like an empty body.
        InputStream inputStream = response.getEntity() == null ? new ByteArrayInputStream(new byte[0])
                : response.getEntity().getContent();

        if (inputStream == null) {
            return;
        }

        // State 2 opens the body, 3 carries each chunk, 4 closes it.
        Natives.dispatchState(httpCallback.self, HttpCallback.HTTP_STATE_HEADERS_RECEIVED, null, statusCode);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // One buffer is refilled for each chunk, and only its first bytesRead bytes are valid in
        // each call.
        while ((bytesRead = inputStream.read(buffer)) > 0) {
            Natives.dispatchState(httpCallback.self, HttpCallback.HTTP_STATE_LOADING, buffer, bytesRead);
        }
        inputStream.close();
        // Done carries the status code again; an exception while reading propagates and skips this
        // step.
        Natives.dispatchState(httpCallback.self, HttpCallback.HTTP_STATE_DONE, null, statusCode);
    }

    @Override
    public void onState(HttpCallback httpCallback, short state) {
        if (httpCallback.self == 0L) {
            return;
        }
        // Other state changes are passed on with no data and a zero value.
        Natives.dispatchState(httpCallback.self, state, null, 0);
    }
}
