package hr.zalritro.dp.common;

import android.app.ProgressDialog;

/** Task that initializes the service and dismisses the wait dialog. */
final class DismissTask implements Runnable {
    final ShutdownTask parent;
    /** Progress dialog shown to the user. */
    private final ProgressDialog dialog;

    DismissTask(ShutdownTask parentTask, ProgressDialog progressDialog) {
        parent = parentTask;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        parent.service.initialize();
        dialog.dismiss();
    }
}
