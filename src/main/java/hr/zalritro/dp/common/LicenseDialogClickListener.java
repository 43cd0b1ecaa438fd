package hr.zalritro.dp.common;

import android.content.DialogInterface;

final class LicenseDialogClickListener implements DialogInterface.OnClickListener {

    /** Main instance. */
    final LicenseDialogPresenter presenter;

    /** Future result. */
    private final DialogState result;

    /**
     * Creates the license dialog click listener.
     * 
     * @param instance main instance (not a {@code null} reference)
     * @param result the future result (not a {@code null} reference)
     */
    LicenseDialogClickListener(LicenseDialogPresenter instance, DialogState result) {
        this.presenter = instance;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.presenter.owner.activateState != 0) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                this.result.setStatus(DialogStatus.FAILED);
            } else {
                this.result.setStatus(DialogStatus.OK);
            }
        } else {
            this.result.setStatus(DialogStatus.OK);
        }
    }
}
