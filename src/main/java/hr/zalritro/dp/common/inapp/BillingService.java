/*
 * Forwards billing requests to the store's bound service and routes the store's answer broadcasts
 * back to them. A request runs at once while the static service handle is set; otherwise the
 * service is bound, and the request waits in a queue until onServiceConnected drains it. Requests
 * the store accepted are kept by store id until a RESPONSE_CODE broadcast with that id hands them
 * their result. An IN_APP_NOTIFY leads to a purchase-info request, and the signed purchase data
 * that follows is parsed into product records, dispatched, and its notifications confirmed. attach
 * must run first, since it sets the context used to bind.
 */
package hr.zalritro.dp.common.inapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Connection to the store's billing service. Requests go to it through its interface; its answers
 * come back as broadcasts, which are handed on here.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection
{
    /**
     * Static, so every instance shares one handle; it is cleared on disconnect, on shutdown and by
     * a request failing with RemoteException, after which the next request binds again.
     */
    static IMarketBillingService marketService;

    Context context;
    private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    /**
     * Filled by BillingRequest.run when execute returns an id of zero or more; the first
     * RESPONSE_CODE broadcast with that id takes the entry out.
     */
    final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

    public void attach( Context ctx )
    {
        context = ctx;
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.android.vending.billing.RESPONSE_CODE" );
        filter.addAction( "com.android.vending.billing.IN_APP_NOTIFY" );
        filter.addAction( "com.android.vending.billing.PURCHASE_STATE_CHANGED" );
        context.registerReceiver( this, filter );
    }

    /**
     * While unbound, each call asks to bind again; if binding is refused or throws
     * SecurityException, the request is dropped and false returned, so a request is queued only
     * when a connection is on its way.
     */
    final boolean runRequest( BillingRequest request )
    {
        if( marketService != null )
            return request.run();
        Intent bind = new Intent( "com.android.vending.billing.MarketBillingService.BIND" );
        bind.setPackage( "com.android.vending" );
        try
        {
            if( !context.bindService( bind, this, Context.BIND_AUTO_CREATE ) )
                return false;
        }
        catch( SecurityException e )
        {
            return false;
        }
        pendingRequests.add( request );
        return true;
    }

    public boolean isSupported()
    {
        return new CheckBillingSupported( this ).runRequest();
    }

    public boolean requestPurchase( String itemId, String payload )
    {
        return new PurchaseRequest( this, itemId, payload ).runRequest();
    }

    public boolean restore()
    {
        return new RestoreRequest( this ).runRequest();
    }

    public void shutdown()
    {
        // An IllegalArgumentException from either call ends the block, and the handle is cleared
        // in any case.
        try
        {
            context.unregisterReceiver( this );
            context.unbindService( this );
        }
        catch( IllegalArgumentException e )
        {
        }
        marketService = null;
    }

    @Override
    public void onServiceConnected( ComponentName name, IBinder service )
    {
        marketService = IMarketBillingService.Stub.asInterface( service );
        BillingRequest request;
        // Queued requests run in the order they were made, now that the handle is set.
        while( ( request = pendingRequests.poll() ) != null )
            request.run();
    }

    @Override
    public void onServiceDisconnected( ComponentName name )
    {
        marketService = null;
    }

    @Override
    public void onReceive( Context ctx, Intent intent )
    {
        String action = intent.getAction();
        if( action.endsWith( ".RESPONSE_CODE" ) )
        {
            // A missing request_id falls back to Constants.UNKNOWN_ID, and an id with no waiting
            // request, or one already answered, is ignored; a missing response_code counts as
            // RESULT_ERROR.
            BillingRequest request = sentRequests.remove( intent.getLongExtra( "request_id", Constants.UNKNOWN_ID ) );
            if( request != null )
                request.onResult( ResponseCode.fromCode( intent.getIntExtra( "response_code", ResponseCode.RESULT_ERROR.ordinal() ) ) );
        }
        else if( action.endsWith( ".IN_APP_NOTIFY" ) )
            new GetPurchaseInfo( this, -1, new String[] { intent.getStringExtra( "notification_id" ) } ).runRequest();
        else
            purchaseStateChanged( intent.getStringExtra( "inapp_signed_data" ), intent.getStringExtra( "inapp_signature" ) );
    }

    // Hands the signed orders on as product records, then confirms their notifications
    private void purchaseStateChanged( String signedData, String signature )
    {
        ArrayList<ProductRecord> records = new ArrayList<ProductRecord>();
        ArrayList<String> notifyIds = new ArrayList<String>();
        try
        {
            JSONObject data = new JSONObject( signedData );
            // The nonce is dropped from the issued ones; optLong gives 0 when the data carries
            // none.
            Nonces.remove( data.optLong( "nonce" ) );
            JSONArray orders = data.optJSONArray( "orders" );
            for( int i = 0; orders != null && i < orders.length(); i++ )
            {
                JSONObject order = orders.getJSONObject( i );
                ProductRecord record = new ProductRecord( PurchaseState.fromIndex( order.getInt( "purchaseState" ) ),
                        order.getString( "productId" ), order.optString( "notificationId", null ),
                        order.optLong( "purchaseTime" ), order.optString( "developerPayload", null ) );
                records.add( record );
                if( record.notificationId != null )
                    notifyIds.add( record.notificationId );
            }
        }
        catch( JSONException e )
        {
            // Malformed data dispatches no records and confirms nothing, even for orders parsed
            // before the error.
            return;
        }
        // Runs even when the data has no orders, with an empty list.
        InAppDispatcher.restoreItems( records, signedData, signature );
        if( !notifyIds.isEmpty() )
            new ConfirmNotifications( this, -1, notifyIds.toArray( new String[0] ) ).runRequest();
    }
}
