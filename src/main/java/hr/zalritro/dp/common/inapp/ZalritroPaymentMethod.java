/*
 * Takes payment as a code typed by the player. purchase records the requested item in a static
 * field and posts an InputDialog to the UI thread. The dialog and its OK listener read and write
 * the static lastInput and pendingItemId, so one pending item is tracked at a time.
 */
package hr.zalritro.dp.common.inapp;

import android.app.Activity;
import android.text.TextUtils;

import hr.zalritro.dp.common.Natives;
import hr.zalritro.dp.common.NetworkStateReceiver;

public final class ZalritroPaymentMethod extends BillingProvider
{

    public ZalritroPaymentMethod()
    {
    }

    @Override
    public final int purchase( String itemId, String itemName, String currency, String currency2, String code, String productName, double price, double tax, double shipping )
    {
        if( !NetworkStateReceiver.isOnline() )
        {
            Natives.setPaymentResult( false, itemId, "null", null, "Zalritro" );
        }else
        {
            // Compared before pendingItemId is overwritten: "gold" followed by "gold" gives true
            // and offers the old code again, while "gold" followed by "gems" gives false.
            boolean showHints = TextUtils.equals( pendingItemId, itemId );

            pendingItemId = itemId;

            // activity is set in init, which must run first.
            activity.runOnUiThread( new InputDialog( this, showHints ) );
        }
        return 0;
    }

    @Override
    public final void dispose()
    {
    }

    @Override
    public final boolean init( BillingManager manager )
    {
        activity = manager.getParentActivity();
        return true;
    }

    /**
     * Shared with InputDialog and InputDialogOkListener; both fields start empty.
     */
    static String lastInput = "";
    static String pendingItemId = "";
    Activity activity;
}
