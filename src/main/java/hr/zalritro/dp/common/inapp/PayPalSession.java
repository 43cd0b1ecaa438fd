/*
 * Holds the process-wide PayPal session and the switch that allows PayPal at all. initSession
 * reuses an existing library instance when it reports ready, otherwise it initializes one with the
 * context. It then applies the remaining setup calls. Any exception leaves session null, so
 * callers see a failed setup.
 */
package hr.zalritro.dp.common.inapp;

import android.content.Context;

final class PayPalSession
{

    PayPalSession()
    {
    }

    public static void reset()
    {
        session = null;
    }

    static boolean initSession( Context ctx )
    {
        boolean success = false;
        if( enabled )
        {
            try
            {
                if( session == null )
                {
                    session = com.paypal.android.MEP.e.a();
                    // Falls back to the two-argument initializer when there is no instance or b()
                    // returns false.
                    if( session == null || !session.b() )
                        session = com.paypal.android.MEP.e.a( ctx, "APP-XXXXXXXXXXXXXXXXX" );
                    if( session == null )
                    {
                        session = null;
                        return success;
                    }
                }
                // These three calls also run for a session that already existed.
                session.a( "en_US" );
                session.r();
                session.s();
                success = true;
            }
            catch( Exception ex )
            {
                session = null;
            }
        }
        // false when PayPal is disabled, when no instance could be created, or after any
        // exception.
        return success;
    }

    public static com.paypal.android.MEP.e session = null;
    public static boolean enabled = true;

}
