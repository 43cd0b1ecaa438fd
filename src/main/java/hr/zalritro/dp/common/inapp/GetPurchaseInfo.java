/*
 * Requests purchase details for a set of notification ids and tags the call with a fresh nonce
 * from Nonces. The nonce is kept in a field so that onError can remove it again after a remote
 * failure.
 */
package hr.zalritro.dp.common.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInfo extends BillingRequest
{
    public GetPurchaseInfo( BillingService svc, int startId, String[] ids )
    {
        super( svc, startId );
        service = svc;
        notifyIds = ids;
    }

    @Override
    protected final void onError( RemoteException e )
    {
        super.onError( e );
        // Removes the nonce that execute generated, so a failed call leaves no outstanding entry;
        // if execute never ran, the field is still 0.
        Nonces.remove( nonce );
    }

    @Override
    protected final long execute() throws RemoteException
    {
        // Generated before the bundle is built, because the same value goes into the request and
        // stays in the field for onError.
        nonce = Nonces.generate();
        Bundle request = makeRequestBundle( "GET_PURCHASE_INFORMATION" );
        request.putLong( "NONCE", nonce );
        request.putStringArray( "NOTIFY_IDS", notifyIds );
        Bundle response = BillingService.marketService.sendBillingRequest( request );
        checkResponse( "getPurchaseInformation", response );

        return response.getLong( "REQUEST_ID", Constants.UNKNOWN_ID );
    }

    final String[] notifyIds;
    long nonce;
    final BillingService service;
}
