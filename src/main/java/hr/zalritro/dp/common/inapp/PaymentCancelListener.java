package hr.zalritro.dp.common.inapp;

import android.content.DialogInterface;

import hr.zalritro.dp.common.Natives;

final class PaymentCancelListener implements DialogInterface.OnCancelListener {

    PaymentCancelListener(InputDialog owner) {
        super();
    }

    // ------------------------------------------------------------------
    // OnCancelListener implementation
    // ------------------------------------------------------------------
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling counts as a failed payment for the item ZalritroPaymentMethod has pending, with
        // the literal string "null" as transaction id.
        Natives.setPaymentResult(false, ZalritroPaymentMethod.pendingItemId, "null", null, "Zalritro");
    }
}
