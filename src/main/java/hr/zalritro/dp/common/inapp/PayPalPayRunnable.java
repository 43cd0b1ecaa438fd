/*
 * Carries out one PayPal payment on a worker thread. It first makes sure a PayPal session exists,
 * starting the init thread and waiting for it if needed. Without a session it reports failure to
 * native code. Otherwise it builds the payment objects from the stored values, rounding each
 * amount, and starts the checkout activity with a PayPalResultListener for this item.
 */
package hr.zalritro.dp.common.inapp;

import android.content.Intent;

import hr.zalritro.dp.common.Natives;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

final class PayPalPayRunnable implements Runnable
{
    PayPalPayRunnable( PayPalPaymentMethod method, String itemId, String itemName, double price, String taxCurrency, String taxDescription, double tax, double shipping, String invoiceId, String customId )
    {
        owner = method;
        this.itemId = itemId;
        this.itemName = itemName;
        this.price = price;
        this.taxCurrency = taxCurrency;
        this.taxDescription = taxDescription;
        this.tax = tax;
        this.shipping = shipping;
        this.invoiceId = invoiceId;
        this.customId = customId;
    }

    @Override
    public final void run()
    {
        // Checked before and after setup, so a session left by an earlier init is reused without
        // waiting.
        if( PayPalSession.session == null )
        {
            // Start the session setup if needed and wait for it to finish
            owner.startInit();
            // startInit leaves initThread null when PayPal is disabled; an init thread that was
            // already running is joined the same way.
            if( owner.initThread != null )
            {
                try
                {
                    owner.initThread.join();
                }
                catch( InterruptedException e )
                {
                    // An interrupted wait counts as a failed setup, so the check below reports
                    // failure.
                    PayPalSession.session = null;
                }
            }
            // Cleared so that a later purchase can start a fresh init if this one failed.
            owner.initThread = null;
        }
        // A disabled PayPal, a failed setup and an interrupted wait all end here, with "null" as
        // the result data.
        if( PayPalSession.session == null )
            Natives.setPaymentResult( false, itemId, "null", itemName, "PayPal" );
        else
        {
            // new BigDecimal(double) keeps the exact binary value; 0.99 becomes
            // 0.9899999999999999911182158029987476766109466552734375, and DECIMAL32 rounding to 7
            // significant digits gives 0.9900000. Amounts of 8 or more digits lose precision, so
            // 12345678.9 becomes 1.234568E+7.
            BigDecimal productPrice = new BigDecimal( price );
            productPrice = productPrice.round( MathContext.DECIMAL32 );
            com.paypal.android.MEP.m pp = new com.paypal.android.MEP.m();
            pp.a( taxCurrency );
            pp.b( taxDescription );
            pp.a( productPrice );
            pp.k();
            pp.c( itemId );
            com.paypal.android.MEP.k paypalDetails = new com.paypal.android.MEP.k();
            // Tax is rounded the same way as the price.
            BigDecimal paypalTax = new BigDecimal( tax );
            paypalTax = paypalTax.round( MathContext.DECIMAL32 );
            paypalDetails.a( paypalTax );
            // Shipping is rounded the same way as the price.
            BigDecimal paypalShipping = new BigDecimal( shipping );
            paypalShipping = paypalShipping.round( MathContext.DECIMAL32 );
            paypalDetails.b( paypalShipping );
            com.paypal.android.MEP.l paypalItem = new com.paypal.android.MEP.l();
            paypalItem.b( itemId );
            paypalItem.a( invoiceId );
            paypalItem.b( productPrice );
            paypalItem.f();
            paypalItem.a( productPrice );
            // A one-element list, so the payment consists of this single item.
            ArrayList paypalItems = new ArrayList();
            paypalItems.add( paypalItem );
            paypalDetails.a( paypalItems );
            pp.e( invoiceId );
            pp.a( paypalDetails );
            pp.d( customId );
            // The same static accessor that initSession tries first.
            com.paypal.android.MEP.e mep = com.paypal.android.MEP.e.a();
            Intent checkoutIntent = mep.a( pp, owner.activity, new PayPalResultListener( itemId ) );
            // The checkout result comes back through PayPalResultListener; 324223 is the request
            // code given to startActivityForResult.
            owner.activity.startActivityForResult( checkoutIntent, 324223 );
        }
    }

    final PayPalPaymentMethod owner;
    private final String itemId;
    private final String itemName;
    private final double price;
    private final String taxCurrency;
    private final String taxDescription;
    private final double tax;
    private final double shipping;
    private final String invoiceId;
    private final String customId;
}
