/*
 * Connects the game's purchase, restore and dispose calls to the market billing service. init
 * creates the service and a GooglePurchaseObserver, registers the observer with InAppDispatcher,
 * and gives it the activity only when billing is supported. purchase and restore use that service
 * and report failures to native code through Natives. dispose removes the handler and shuts the
 * service down, so it belongs after init.
 */
package hr.zalritro.dp.common.inapp;

import hr.zalritro.dp.common.Natives;

public final class GooglePaymentMethod extends BillingProvider
{
    public GooglePaymentMethod()
    {
    }

    @Override
    public final int purchase( String productId, String purchaseData, String siteOfSale, String purchaseDesc, String purchaseDesc2, String itemDesc, double itemPrice, double tax, double postage )
    {
        boolean requestPurchase;
        try
        {
            // Only productId and purchaseData reach the service; false means the request was not
            // accepted.
            requestPurchase = service.requestPurchase( productId, purchaseData );
            if( !requestPurchase )
                Natives.setPaymentResult( false, productId, "0", null, "Google" );
        }
        catch( RuntimeException e )
        {
            // A runtime failure is reported the same way as a refused request, with "0" as the
            // result data.
            Natives.setPaymentResult( false, productId, "0", null, "Google" );
        }

        // Returns 0 in every case; the outcome is reported through setPaymentResult.
        return 0;
    }

    @Override
    public final void dispose()
    {
        InAppDispatcher.clearHandler();
        service.shutdown();
    }

    @Override
    public final boolean init( BillingManager manager )
    {
        this.manager = manager;
        listener = new GooglePurchaseObserver( this );
        service = new BillingService();
        service.attach( manager.getParentActivity() );
        InAppDispatcher.setHandler( listener );

        boolean serviceSupported = service.isSupported();
        if( serviceSupported )
            listener.setActivity( manager.getParentActivity() );

        return serviceSupported;
    }

    @Override
    public final int restore()
    {
        // If the restore cannot be started, native code is told at once that the restore has
        // finished, and 0 is returned; 1 means a request was sent.
        if( !service.restore() )
        {
            Natives.finishRestore();
            return 0;
        }
        else
            return 1;
    }

    private GooglePurchaseObserver listener;
    private BillingService service;
    /**
     * Package-visible so GooglePurchaseObserver can add or remove entries in the manager's
     * supported set.
     */
    BillingManager manager;
}
