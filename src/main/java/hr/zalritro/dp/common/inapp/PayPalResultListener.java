/*
 * Reports the checkout outcome for one item to native code. One callback reports success with the
 * result string; the other two report failure, one of them with an empty result.
 */
package hr.zalritro.dp.common.inapp;

import hr.zalritro.dp.common.Natives;

import java.io.Serializable;

public final class PayPalResultListener implements com.paypal.android.MEP.p, Serializable
{
    public PayPalResultListener( String id )
    {
        itemId = id;
    }

    @Override
    public final void a()
    {
        // This callback has no result text, so "" is sent.
        Natives.setPaymentResult( false, itemId, "", null, "PayPal" );
    }

    @Override
    public final void a( String result, String status )
    {
        // The status argument is not passed on.
        Natives.setPaymentResult( true, itemId, result, null, "PayPal" );

    }

    @Override
    public final void b( String result, String status )
    {
        Natives.setPaymentResult( false, itemId, result, null, "PayPal" );
    }

    private final String itemId;
}
