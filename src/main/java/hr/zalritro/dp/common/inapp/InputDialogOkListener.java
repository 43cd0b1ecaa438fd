/*
 * Handles the OK press in the payment-code dialog. It stores the typed text as lastInput, reports
 * success to native code for the pending item with the code in upper case, and closes the dialog.
 */
package hr.zalritro.dp.common.inapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import hr.zalritro.dp.common.Natives;

final class InputDialogOkListener implements android.view.View.OnClickListener
{
    InputDialogOkListener( InputDialog dialog, EditText text, AlertDialog d )
    {
        owner = dialog;
        input = text;
        this.dialog = d;
    }

    @Override
    public final void onClick( View view )
    {
        // Stored as typed, so a reopened dialog for the same item shows the code in its original
        // case.
        ZalritroPaymentMethod.lastInput = input.getText().toString();
        // The code is sent in upper case, for example "ab12" is reported as "AB12".
        Natives.setPaymentResult( true, ZalritroPaymentMethod.pendingItemId, ZalritroPaymentMethod.lastInput.toUpperCase(), null, "Zalritro" );
        dialog.dismiss();
    }

    final InputDialog owner;
    private final EditText input;
    private final AlertDialog dialog;
}
