/*
 * Builds and shows, on the UI thread, the dialog in which the player types a payment code for
 * ZalritroPaymentMethod's pending item. The dialog holds an input field and an OK button. The
 * button starts disabled and is given to a CodeLengthWatcher on the field, clicks go to
 * InputDialogOkListener, and cancelling goes to PaymentCancelListener. The previous code and the
 * pending item are shared through ZalritroPaymentMethod's static fields.
 */
package hr.zalritro.dp.common.inapp;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import hr.zalritro.dp.common.AttrIds;

final class InputDialog implements Runnable
{
    /**
     * showOldCode is true when the same item was requested twice in a row.
     */
    InputDialog( ZalritroPaymentMethod method, boolean showOldCode )
    {
        owner = method;
        hadPrevious = showOldCode;
    }

    @Override
    public final void run()
    {
        // Uses the owner's activity, so init must have run on the owner before this runnable is
        // posted.
        final AlertDialog dialog = ( new android.app.AlertDialog.Builder( owner.activity ) ).create();
        dialog.setTitle( AttrIds.appTitle );
        dialog.setMessage( owner.activity.getString( AttrIds.paymentCodeMessage ) );
        LinearLayout layout = new LinearLayout( owner.activity );
        layout.setOrientation( LinearLayout.VERTICAL );
        layout.setPadding( 10, 10, 10, 10 );

        final EditText input = new EditText( owner.activity );
        layout.addView( input );
        final Button okButton = new Button( owner.activity );
        // Left disabled here; only the watcher attached below receives a reference to this button.
        okButton.setEnabled( false );
        okButton.setText( android.R.string.ok );
        okButton.setOnClickListener( new InputDialogOkListener( this, input, dialog ) );

        // Offer the previously entered code again when the same item is requested
        if( hadPrevious && ZalritroPaymentMethod.pendingItemId.length() > 0 )
        {
            input.setText( ZalritroPaymentMethod.lastInput );
            // Selects the whole old code, so typing replaces it.
            input.setSelection( 0, ZalritroPaymentMethod.lastInput.length() );
        }
        else
            ZalritroPaymentMethod.lastInput = "";
        // The watcher is attached after the old text is set, so filling in that text does not
        // trigger it.
        input.addTextChangedListener( new CodeLengthWatcher( this, okButton ) );
        layout.addView( okButton );
        dialog.setView( layout );
        dialog.setOnCancelListener( new PaymentCancelListener(this) );
        // Cancelling, for example with the back key, goes to the PaymentCancelListener set above.
        dialog.setCancelable( true );
        dialog.show();
    }

    final ZalritroPaymentMethod owner;
    private final boolean hadPrevious;
}
