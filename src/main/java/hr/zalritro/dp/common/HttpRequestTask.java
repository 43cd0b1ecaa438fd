package hr.zalritro.dp.common;

/**
 * The asynchronous task used to send the HTTP request.
 */
final class HttpRequestTask implements Runnable {
    final HttpCallback callback;

    HttpRequestTask(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.doSendRequest();
    }
}
