package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class LicenseCancelListener implements DialogInterface.OnCancelListener {

    /** Main instance. */
    final LicenseDialogPresenter presenter;

    /** Future result. */
    private final DialogState result;

    /**
     * Creates a dialog cancel listener.
     * 
     * @param instance main instance (not a {@code null} reference)
     * @param result the future result (not a {@code null} reference)
     */
    LicenseCancelListener(LicenseDialogPresenter instance, DialogState result) {
        this.presenter = instance;
        this.result = result;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.result.setStatus(DialogStatus.FAILED);
    }
}
