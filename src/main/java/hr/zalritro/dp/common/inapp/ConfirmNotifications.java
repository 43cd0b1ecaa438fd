/*
 * Sends a CONFIRM_NOTIFICATIONS call carrying the stored notification ids to the market billing
 * service. It returns the request id the service assigns, after the response has gone through
 * checkResponse.
 */
package hr.zalritro.dp.common.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotifications extends BillingRequest
{
    final String[] notifyIds;

    public ConfirmNotifications( BillingService svc, int startId, String[] ids )
    {
        // startId is handed to BillingRequest unchanged.
        super( svc, startId );
        service = svc;
        notifyIds = ids;
    }

    @Override
    protected final long execute() throws RemoteException
    {
        Bundle request = makeRequestBundle( "CONFIRM_NOTIFICATIONS" );
        request.putStringArray( "NOTIFY_IDS", notifyIds );
        Bundle response = BillingService.marketService.sendBillingRequest( request );
        checkResponse( "confirmNotifications", response );
        // Falls back to UNKNOWN_ID (-1) when the response holds no REQUEST_ID.
        return response.getLong( "REQUEST_ID", Constants.UNKNOWN_ID );
    }

    final BillingService service;
}
