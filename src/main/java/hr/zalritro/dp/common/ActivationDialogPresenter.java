/*
 * Shows a cancelable alert dialog and writes the user's answer into the given DialogState. The OK
 * button records OK, while the Cancel button and cancelling the dialog record FAILED. The dialog
 * is built on the owner's context, so the owning MsisdnLicenseChecker supplies both the window and
 * the text resources.
 */
package hr.zalritro.dp.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ActivationDialogPresenter implements DialogCallback {

    /** Main instance. */
    final MsisdnLicenseChecker owner;

    /**
     * Creates a dialog presenter instance.
     * @param instance main instance (not a {@code null} reference)
     */
    ActivationDialogPresenter(MsisdnLicenseChecker instance) {
        this.owner = instance;
    }

    @Override
    public void show(DialogState result) {
        final AlertDialog dialog = new AlertDialog.Builder(owner.context).create();
        final DialogInterface.OnClickListener listener = new ActivationDialogClickListener(this, result);
        dialog.setOnCancelListener(new ActivationCancelListener(this, result));
        dialog.setMessage(owner.context.getString(AttrIds.messageText));
        // The title is passed as a resource id and resolved by the dialog itself, while the
        // message is fetched as a string first.
        dialog.setTitle(AttrIds.titleText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.context.getString(android.R.string.ok), listener);
        // Both buttons share one listener, which tells them apart by the button constant it
        // receives.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, owner.context.getString(android.R.string.cancel), listener);
        dialog.setCancelable(true);
        dialog.show();
    }
}
