package hr.zalritro.dp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {

    /* -------------------------------------------------
     * Network type: 0 - no connection, 1 - WiFi, 2 - mobile
     * -------------------------------------------------
     */
    static int networkType = 0;
    static long lastChangeTime = 0;

	public static void updateNetworkType (Context context)
	{
		/* This function updates the current network type and passes it
		 * to the native layer.
		 */
		int newNetworkState = 0;

	    /* Update the network status */

	    /* Get the current network reference */
	    final ConnectivityManager conManager;
	    conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    /* Get a reference to the NetworkInfo object */
	    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

	    /* Check the state of the network. */
	    if(networkInfo != null && networkInfo.isConnected())
	    {
	        /* Get the type of the network */
	        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
	        {
	        	newNetworkState = 1;
	        }
	        else
	        {
	        	newNetworkState = 2;
	        }
	    }

	    networkType = newNetworkState;
	    Natives.setNetworkState (newNetworkState);
	}

	public NetworkStateReceiver() {
		super ();
	}

	public static boolean isOnline() {
		/* The function returns true if the network is available to this application
		 */
		return (networkType  & 3) != 0;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
	        NetworkStateReceiver.updateNetworkType (context);
	    }
	}

}
