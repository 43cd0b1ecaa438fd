/*
 * Asks the market billing service whether in-app billing is supported and reports the answer only
 * as a yes/no flag through InAppDispatcher.
 */
package hr.zalritro.dp.common.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupported extends BillingRequest
{
    final BillingService service;

    public CheckBillingSupported( BillingService svc )
    {
        super( svc, -1 );
        service = svc;
    }

    @Override
    protected final long execute() throws RemoteException

    {
        Bundle request = makeRequestBundle( "CHECK_BILLING_SUPPORTED" );
        Bundle response = BillingService.marketService.sendBillingRequest( request );

        int responseCode = response.getInt( "RESPONSE_CODE" );
        // The integer code is compared with RESULT_OK's ordinal, so it relies on ResponseCode's
        // declaration order: 0 means supported, and any other value means not supported.
        InAppDispatcher.forwardFlag( responseCode == ResponseCode.RESULT_OK.ordinal() );

        // Always returns UNKNOWN_ID; the answer travels through the flag above, not through a
        // request id.
        return Constants.UNKNOWN_ID;
    }
}
