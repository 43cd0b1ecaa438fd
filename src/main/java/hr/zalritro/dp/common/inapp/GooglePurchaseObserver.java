/*
 * Turns market billing callbacks into calls on native code. A change in support adds or removes
 * the value 1 in the owning method's BillingManager. A purchase response other than RESULT_OK
 * reports a failure for the request's item. A purchase state change builds a Base64 payload from
 * the signed data and the signature, and only PURCHASED is reported as a success. A restore
 * response other than RESULT_OK ends the restore.
 */
package hr.zalritro.dp.common.inapp;

import android.text.TextUtils;

import hr.zalritro.dp.common.Natives;
import hr.zalritro.dp.error.ApiException;
import hr.zalritro.dp.error.Base64Codec;

final class GooglePurchaseObserver extends PurchaseObserver
{
    GooglePurchaseObserver( GooglePaymentMethod method )
    {
        owner = method;
    }

    @Override
    public final void onSupportedChanged( boolean supported )
    {
        if( supported )
            owner.manager.addSupported( 1 );
        else
            owner.manager.removeSupported( 1 );
    }

    @Override
    public final void onPurchaseResponse( PurchaseRequest request, ResponseCode code )
    {
        // RESULT_OK reports nothing from here; only onPurchaseStateChanged reports a success.
        if( code != ResponseCode.RESULT_OK )
        {
            if( code == ResponseCode.RESULT_USER_CANCELED )
                Natives.setPaymentResult( false, request.itemId, request.itemId, null, "Google" );
            else
            {
                // The item id is passed both as the item and as the result data.
                Natives.setPaymentResult( false, request.itemId, request.itemId, null, "Google" );
            }
        }
    }

    @Override
    public final void onPurchaseStateChanged( PurchaseState purchaseState, String itemId, String orderId, String signedData, String signature )
    {
        // signedData is turned into bytes with the platform default charset and then
        // Base64-encoded.
        StringBuilder data = (new StringBuilder()).append( Base64Codec.encode( signedData.getBytes() ) );
        if( !TextUtils.isEmpty( signature ) )
            try
            {
                // The signature is decoded and then encoded again and joined with '&', giving
                // "<data>&<signature>"; if decode throws, the '&' has already been appended and
                // nothing follows it.
                data.append( '&' ).append( Base64Codec.encode( Base64Codec.decode( signature ) ) );
            }
            catch( ApiException e )
            {
            }
        // Only PURCHASED sends the encoded payload; CANCELED and REFUNDED report a failure with
        // the orderId instead.
        if( purchaseState == PurchaseState.PURCHASED )
        {
            Natives.setPaymentResult( true, itemId, data.toString(), null, "Google" );
        }
        else
            if( purchaseState == PurchaseState.CANCELED )
            {
                Natives.setPaymentResult( false, itemId, orderId, null, "Google" );
            }
            else
            {
                Natives.setPaymentResult( false, itemId, orderId, null, "Google" );
            }
    }

    @Override
    public final void onRestoreResponse( ResponseCode code )
    {
        if( code != ResponseCode.RESULT_OK )
        {
            // A successful restore does not end here; only a failed one calls finishRestore from
            // this method.
            Natives.finishRestore();
        }
    }

    final GooglePaymentMethod owner;
}
