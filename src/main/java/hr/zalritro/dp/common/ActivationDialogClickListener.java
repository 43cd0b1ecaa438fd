package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class ActivationDialogClickListener implements DialogInterface.OnClickListener {

    /** Main instance. */
    final ActivationDialogPresenter presenter;

    /** Future result. */
    private final DialogState result;

    /**
     * Creates an activation dialog click listener.
     * 
     * @param instance the main instance (not a {@code null} reference)
     * @param result the future result (not a {@code null} reference)
     */
    ActivationDialogClickListener(ActivationDialogPresenter instance, DialogState result) {
        this.presenter = instance;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.result.setStatus(DialogStatus.FAILED);
        } else {
            this.result.setStatus(DialogStatus.OK);
        }
    }
}
