/*
 * Asks the market billing service to start a purchase of one item, with an optional developer
 * payload. execute sends REQUEST_PURCHASE. When the response holds a PURCHASE_INTENT, it hands
 * that intent to InAppDispatcher to be launched and returns the request id. The result for this
 * request goes to InAppDispatcher.forwardPurchase together with this object, whose itemId
 * GooglePurchaseObserver reports on failure.
 */
package hr.zalritro.dp.common.inapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

public final class PurchaseRequest extends BillingRequest
{
    public PurchaseRequest( BillingService svc, String iid, String payload )
    {
        super( svc, -1 );
        service = svc;
        itemId = iid;
        developerPayload = payload;
    }

    @Override
    protected final void onResult( ResponseCode result )
    {
        InAppDispatcher.forwardPurchase( this, result );
    }

    @Override
    protected final long execute() throws RemoteException
    {
        Bundle request = makeRequestBundle( "REQUEST_PURCHASE" );
        request.putString( "ITEM_ID", itemId );

        // When the payload is null, its key is left out of the bundle entirely.
        if( developerPayload != null )
            request.putString( "DEVELOPER_PAYLOAD", developerPayload );

        Bundle response = BillingService.marketService.sendBillingRequest( request );
        PendingIntent pendIntent = (PendingIntent) response.getParcelable( "PURCHASE_INTENT" );

        // Without an intent nothing is launched and the request has no id.
        if( pendIntent == null )
            return Constants.UNKNOWN_ID;
        else
        {
            // An empty Intent is passed as the fill-in intent, so it adds nothing to the pending
            // intent.
            InAppDispatcher.forwardIntent( pendIntent, new Intent() );
            return response.getLong( "REQUEST_ID", Constants.UNKNOWN_ID );
        }
    }

    public final String itemId;
    public final String developerPayload;
    final BillingService service;
}
