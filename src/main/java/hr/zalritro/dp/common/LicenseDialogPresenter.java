/*
 * Builds the license dialog for the owner's current activation state and reports the user's answer
 * through the given DialogState: LicenseDialogClickListener handles the buttons and
 * LicenseCancelListener handles cancellation. The dialog is created on the application singleton
 * rather than on an activity.
 */
package hr.zalritro.dp.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class LicenseDialogPresenter implements DialogCallback {

    /** Main instance. */
    final LicenseChecker owner;

    /**
     * Creates a dialog presenter instance.
     * @param instance main instance (not a {@code null} reference)
     */
    LicenseDialogPresenter(LicenseChecker instance) {
        this.owner = instance;
    }

    @Override
    public void show(DialogState result) {
        final AlertDialog dialog = new AlertDialog.Builder(DpApp.getInstance()).create();
        final DialogInterface.OnClickListener listener = new LicenseDialogClickListener(this, result);
        dialog.setOnCancelListener(new LicenseCancelListener(this, result));
        // State -2 offers a buy button and a cancel button, state -1 offers a single button, and
        // any other state records OK without showing anything.
        switch (this.owner.activateState) {
            case -2:
                dialog.setMessage(this.owner.context.getString(AttrIds.messageOffline));
                dialog.setTitle(AttrIds.titleText);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.owner.context.getString(AttrIds.buttonBuy),
                        listener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.owner.context.getString(android.R.string.cancel),
                        listener);
                break;
            case -1:
                dialog.setMessage(this.owner.context.getString(AttrIds.messageLicenseLimit));
                dialog.setTitle(AttrIds.titleText);
                // The lone button is wired as the negative button, so pressing it counts as FAILED
                // in the click listener unless the owner's state has become 0.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.owner.context.getString(android.R.string.ok), listener);
                break;
            default:
                // Returning here skips show, so the DialogState is answered immediately.
                result.setStatus(DialogStatus.OK);
                return;
        }
        dialog.setCancelable(true);
        dialog.show();
    }
}
