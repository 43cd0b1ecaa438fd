package hr.zalritro.dp.common;

import android.app.ProgressDialog;

/**
 * Runs the service's background work, then initializes the service and
 * dismisses the progress dialog on the UI thread.
 */
final class ShutdownTask implements Runnable {

    /** Service the work is done for. */
    final DpAppService service;
    /** Progress dialog shown to the user. */
    private final ProgressDialog dialog;

    ShutdownTask(DpAppService service, ProgressDialog progressDialog) {
        this.service = service;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        DpAppService.copyAssets(service);
        DpApp.getInstance().runOnUiThread(new DismissTask(this, dialog));
    }
}
