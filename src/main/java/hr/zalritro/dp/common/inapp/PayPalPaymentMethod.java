package hr.zalritro.dp.common.inapp;

import android.app.Activity;

import hr.zalritro.dp.common.Natives;
import hr.zalritro.dp.common.NetworkStateReceiver;

/**
 * Offers PayPal as a billing provider. init stores the activity and, when the device is online,
 * starts PayPal session setup on a background thread. purchase checks the network and
 * PayPalSession.enabled, then runs each payment on a new worker thread that waits for that setup
 * if needed. dispose only drops the shared session.
 */
public final class PayPalPaymentMethod extends BillingProvider
{
    public PayPalPaymentMethod()
    {
    }

    final void startInit()
    {
        // A non-null initThread means a setup was started and not yet collected by a payment, so
        // no second one is started.
        if( PayPalSession.enabled && PayPalSession.session == null && initThread == null )
        {
            initThread = new Thread( new PayPalInitRunnable( this ) );
            initThread.start();
        }
    }

    @Override
    public final int purchase( String itemId, String itemName, String currency, String description, String description2, String vendor, double price, double tax, double shipping )
    {
        // When offline or disabled, failure is reported at once, with vendor as the name argument.
        if( !NetworkStateReceiver.isOnline() )
            Natives.setPaymentResult( false, itemId, "null", vendor, "PayPal" );
        else
            if( !PayPalSession.enabled )
                Natives.setPaymentResult( false, itemId, "null", vendor, "PayPal" );
            else
            {
                // Each purchase gets a new thread; worker keeps only the latest one.
                worker = new Thread( new PayPalPayRunnable( this, itemId, vendor, price, currency, description, tax, shipping, itemName, description2 ) );
                worker.start();
            }
        // Always 0; the result is reported asynchronously through Natives.
        return 0;
    }

    @Override
    public final void dispose()
    {
        // Clears the static session, so the next payment sets one up again.
        PayPalSession.reset();
    }

    @Override
    public final boolean init( BillingManager manager )
    {
        this.activity = manager.getParentActivity();
        // When offline, setup is skipped here and started by the first payment instead.
        if( NetworkStateReceiver.isOnline() )
            startInit();
        return true;
    }

    Activity activity;

    private Thread worker;
    Thread initThread;
}
