package hr.zalritro.dp.common.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

public abstract class PurchaseObserver
{

    protected PurchaseObserver()
    {
        startIntentSenderArgs = new Object[5];
    }

    public abstract void onPurchaseResponse( PurchaseRequest purchaserequest, ResponseCode responsecode );

    public abstract void onPurchaseStateChanged( PurchaseState purchasestate, String itemId, String orderId, String purchaseData, String signature );

    public final void setActivity( Activity a )
    {
        activity = a;
        // Use Activity.startIntentSender through reflection when the platform provides it
        try
        {
            startIntentSenderMethod = activity.getClass().getMethod( "startIntentSender", START_INTENT_SENDER_PARAMS );
        }
        catch( SecurityException _ex )
        {
            startIntentSenderMethod = null;
        }
        catch( NoSuchMethodException _ex )
        {
            startIntentSenderMethod = null;
        }
    }

    public abstract void onRestoreResponse( ResponseCode responsecode );

    public abstract void onSupportedChanged( boolean flag );
    
    final void dispatchPurchaseStateChanged( PurchaseState purchasestate, String itemId, String orderId, String purchaseData, String signature )
    {
        onPurchaseStateChanged( purchasestate, itemId, orderId, purchaseData, signature );
    }

    final void launchIntent( PendingIntent pendingIntent, Intent intent )
    {
        if( startIntentSenderMethod != null )
        {
            try
            {
                startIntentSenderArgs[0] = pendingIntent.getIntentSender();
                startIntentSenderArgs[1] = intent;
                startIntentSenderArgs[2] = Integer.valueOf( 0 );
                startIntentSenderArgs[3] = Integer.valueOf( 0 );
                startIntentSenderArgs[4] = Integer.valueOf( 0 );
                startIntentSenderMethod.invoke( activity, startIntentSenderArgs );
            }
            catch( Exception _ex ) { }
        }
        else
            try
            {
                pendingIntent.send( activity, 0, intent );
            }
            catch( android.app.PendingIntent.CanceledException canceledexception )
            {
            }
    }

    private static final Class START_INTENT_SENDER_PARAMS[];
    private Activity activity;
    private Object startIntentSenderArgs[];
    private Method startIntentSenderMethod;

    static
    {
        START_INTENT_SENDER_PARAMS = (new Class[] {
                IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE
        } );
    }
}
