package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class ActivationCancelListener implements DialogInterface.OnCancelListener {

    /** Main instance. */
    final ActivationDialogPresenter presenter;

    /** Future result. */
    private final DialogState result;

    /**
     * Creates an activation dialog cancel listener.
     * 
     * @param instance main instance (not a {@code null} reference)
     * @param result the future result (not a {@code null} reference)
     */
    ActivationCancelListener(ActivationDialogPresenter instance, DialogState result) {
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
