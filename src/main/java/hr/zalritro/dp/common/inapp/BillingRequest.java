package hr.zalritro.dp.common.inapp;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to the store's billing service. It runs at once while the service is connected, and
 * waits in the service until it is.
 */
abstract class BillingRequest
{
    public BillingRequest( BillingService svc, int startId )
    {
        billingService = svc;
        this.startId = startId;
    }

    /** Runs the request now, or queues it until the store's service is connected. */
    final boolean runRequest()
    {
        return billingService.runRequest( this );
    }

    final boolean run()
    {
        try
        {
            requestId = execute();
            if( requestId >= 0 )
                billingService.sentRequests.put( requestId, this );
            return true;
        }
        catch( RemoteException e )
        {
            onError( e );
            return false;
        }
    }

    protected final Bundle makeRequestBundle( String method )
    {
        Bundle request = new Bundle();
        request.putString( "BILLING_REQUEST", method );
        request.putInt( "API_VERSION", 1 );
        request.putString( "PACKAGE_NAME", billingService.context.getPackageName() );
        return request;
    }

    protected final ResponseCode checkResponse( String method, Bundle response )
    {
        return ResponseCode.fromCode( response.getInt( "RESPONSE_CODE" ) );
    }

    /** The store's answer to this request, from its RESPONSE_CODE broadcast. */
    protected void onResult( ResponseCode result )
    {
    }

    /** The store's service is gone; it is bound again by the next request. */
    protected void onError( RemoteException e )
    {
        BillingService.marketService = null;
    }

    /** @return the store's request id, or Constants.UNKNOWN_ID */
    protected abstract long execute() throws RemoteException;

    private final BillingService billingService;
    final int startId;
    long requestId;
}
