/*
 * Base for objects that receive billing callbacks and can start the market's purchase screen.
 * Subclasses implement the four callbacks. setActivity must be called before launchIntent, because
 * it stores the activity and looks up Activity.startIntentSender by reflection. launchIntent then
 * starts the pending intent through that method if it was found, or falls back to
 * PendingIntent.send, and ignores any failure.
 */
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
        // Allocated once and refilled on every launchIntent call.
        startIntentSenderArgs = new Object[5];
    }

    public abstract void onPurchaseResponse( PurchaseRequest request, ResponseCode code );

    public abstract void onPurchaseStateChanged( PurchaseState purchaseState, String itemId, String orderId, String purchaseData, String signature );

    public final void setActivity( Activity a )
    {
        activity = a;
        // Use Activity.startIntentSender through reflection when the platform provides it
        try
        {
            // getMethod finds only a public method with exactly the parameters IntentSender,
            // Intent, int, int, int; when the lookup fails, launchIntent uses the
            // PendingIntent.send path.
            startIntentSenderMethod = activity.getClass().getMethod( "startIntentSender", START_INTENT_SENDER_PARAMS );
        }
        catch( SecurityException e )
        {
            startIntentSenderMethod = null;
        }
        catch( NoSuchMethodException e )
        {
            startIntentSenderMethod = null;
        }
    }

    public abstract void onRestoreResponse( ResponseCode code );

    public abstract void onSupportedChanged( boolean supported );
    
    /**
     * A package-private entry that passes its arguments to the subclass callback unchanged.
     */
    final void dispatchPurchaseStateChanged( PurchaseState purchaseState, String itemId, String orderId, String purchaseData, String signature )
    {
        onPurchaseStateChanged( purchaseState, itemId, orderId, purchaseData, signature );
    }

    final void launchIntent( PendingIntent pendingIntent, Intent intent )
    {
        if( startIntentSenderMethod != null )
        {
            try
            {
                // The order must match START_INTENT_SENDER_PARAMS: sender, fill-in intent,
                // flagsMask, flagsValues, extraFlags, with all three flags set to 0.
                startIntentSenderArgs[0] = pendingIntent.getIntentSender();
                startIntentSenderArgs[1] = intent;
                startIntentSenderArgs[2] = Integer.valueOf( 0 );
                startIntentSenderArgs[3] = Integer.valueOf( 0 );
                startIntentSenderArgs[4] = Integer.valueOf( 0 );
                startIntentSenderMethod.invoke( activity, startIntentSenderArgs );
            }
            catch( Exception e ) { }
        }
        else
            try
            {
                // Sends with result code 0 and the fill-in intent, using the stored activity as
                // the context.
                pendingIntent.send( activity, 0, intent );
            }
            catch( android.app.PendingIntent.CanceledException e )
            {
            }
    }

    /**
     * Parameter types for the reflective lookup, set in the static block below.
     */
    private static final Class START_INTENT_SENDER_PARAMS[];
    private Activity activity;
    private Object startIntentSenderArgs[];
    /**
     * null when the lookup failed or setActivity has not been called.
     */
    private Method startIntentSenderMethod;

    static
    {
        START_INTENT_SENDER_PARAMS = (new Class[] {
                IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE
        } );
    }
}
