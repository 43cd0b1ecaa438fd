/*
 * Asks the market billing service to restore earlier transactions and tags the call with a fresh
 * nonce. The nonce is kept so onError can remove it after a remote failure. The result handed to
 * onResult is passed on to InAppDispatcher.forwardResult.
 */
package hr.zalritro.dp.common.inapp;

import android.os.Bundle;
import android.os.RemoteException;

public final class RestoreRequest extends BillingRequest
{
    public RestoreRequest( BillingService svc )
    {
        super( svc, -1 );
        service = svc;
    }

    @Override
    protected final void onError( RemoteException e )
    {
        super.onError( e );
        // Removes the nonce created in execute; if execute never ran, the field is still 0.
        Nonces.remove( nonce );
    }

    @Override
    protected final void onResult( ResponseCode result )
    {
        InAppDispatcher.forwardResult( result );
    }

    @Override
    protected final long execute() throws RemoteException
    {
        // Generated first, so the same value goes into the bundle and stays in the field.
        nonce = Nonces.generate();
        Bundle request = makeRequestBundle( "RESTORE_TRANSACTIONS" );
        request.putLong( "NONCE", nonce );
        Bundle response = BillingService.marketService.sendBillingRequest( request );
        checkResponse( "restoreTransactions", response );

        return response.getLong( "REQUEST_ID", Constants.UNKNOWN_ID );
    }

    long nonce;
    final BillingService service;
}
