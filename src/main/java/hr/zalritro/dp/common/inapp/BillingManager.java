/*
 * Picks payment providers when constructed, keeps them keyed by flag bit, and routes pay, info,
 * restore and dispose calls to them. Bit 1 goes to the Samsung provider or else the Google
 * provider, the first whose checks and init succeed. Bits 4 and 2 are tried only when bit 1 is not
 * set this way. Every construction path ends by handing this manager to Natives.initBilling.
 */
package hr.zalritro.dp.common.inapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import hr.zalritro.dp.common.Natives;

import java.util.Collection;
import java.util.Hashtable;

public class BillingManager
{
	private final Activity			activity;
	private Hashtable providers = new Hashtable ();
	private int supportedFlags = 0;

	public BillingManager(Activity parentActivity)
	{
		activity = parentActivity;
		
		// For the package name checked here, no provider is created and the flags stay zero.
		if (isTurkcell())
		{
			supportedFlags = 0;
			Natives.initBilling(this);
		}
		else
		{
			// The Samsung provider is tried first; if it succeeds, the Google provider is never
			// tried.
			if (isSamsungApp())
			{
				BillingProvider tempProvider = new SamsungBillingProvider();

				if (tempProvider.init(this))
				{
					providers.put(1, tempProvider);
					supportedFlags |= 1;
					Natives.initBilling(this);
					// Returning here skips the remaining providers, so bit 1 excludes bits 2 and
					// 4.
					return;
				}
			}
			if (inAppSupported (parentActivity))
			{
				BillingProvider tempProvider = new GooglePaymentMethod();

				if (tempProvider.init(this))
				{
					providers.put(1, tempProvider);
					supportedFlags |= 1;
					Natives.initBilling(this);
					return;
				}
			}

			// This point is reached only when bit 1 could not be set. Both remaining providers may
			// succeed, giving flags 6.
			BillingProvider tempProvider = new PayPalPaymentMethod();

			if (tempProvider.init(this))
			{
				providers.put(4, tempProvider);
				supportedFlags |= 4;
			}
			tempProvider = new ZalritroPaymentMethod();
			if (tempProvider.init(this))
			{
				providers.put(2, tempProvider);
				supportedFlags |= 2;
			}
			Natives.initBilling(this);
		}
	}

	private boolean checkPermission (Context context)
	{
		boolean permission;

		permission = (context.checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED);
		return permission;
	}

	private boolean inAppSupported(Activity parentActivity)
	{
		boolean inAppSupported;
		final PackageManager packageManager;

		// Needs the billing permission and an installed com.android.vending package with
		// versionCode at least 3002300. A missing package leaves the result false.
		if (checkPermission(parentActivity))
		{
			inAppSupported = false;
			packageManager = parentActivity.getPackageManager();
			try
			{
				PackageInfo pi = packageManager.getPackageInfo("com.android.vending", 0);
				
				if (pi.versionCode >= 3002300)
				{
					inAppSupported = true;
				}
			}
			catch (PackageManager.NameNotFoundException nnf)
			{
			}
		}
		else
		{
			inAppSupported = false;
		}
		return inAppSupported;
	}
	
	private boolean isSamsungApp()
	{
		boolean result;
		ComponentName cm = new ComponentName (activity, activity.getClass());

		result = false;
		try
		{
			// Reads meta-data of the activity's own component; a non-empty SAMSUNG_ITEM_GROUP_ID
			// selects the Samsung provider.
			ActivityInfo ai = activity.getPackageManager().getActivityInfo(cm, PackageManager.GET_META_DATA);
			Bundle data = ai.metaData;
			if (data != null)
			{
				String groupId = data.getString("SAMSUNG_ITEM_GROUP_ID");
				if (groupId != null && groupId.length() > 0)
				{
					result = true;
					SamsungBillingProvider.itemGroupId = groupId;
				}
			}
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
		}
		return result;
	}

	private boolean isTurkcell()
	{
		return (activity.getApplicationInfo().packageName.equals("hr.zalritro.dp_turkcell"));
	}

	/**
	 * Flags can be set or cleared at any time without adding a provider, and pay then reports
	 * failure for a set bit that has no provider.
	 */
	public void addSupported (int paymentFlag)
	{
		supportedFlags |= paymentFlag;
	}
	
	public void destroy()
	{
		final Collection<BillingProvider> billingProviders;

		billingProviders = providers.values();
		for (BillingProvider provider : billingProviders)
		{
			provider.dispose();
		}
	}

	public final Activity getParentActivity()
	{
		return activity;
	}

    public int pay (int billingMethod, String packageId, String productId, String edition, String servifaxUrl, String servifaxId,
    		String amount, double price, double tax, double shipping)
	{
        // billingMethod is used both as a mask and as a key. With flags 1, method 3 passes this
        // test but finds no provider under key 3 and fails below.
        if ((supportedFlags & billingMethod) == 0)
        {
    	    Natives.setPaymentResult(false, packageId, "null", amount, servifaxId);
    	    return 0;
        }
        
        BillingProvider payProvider = ((BillingProvider)providers.get(billingMethod));
        if (payProvider == null)
        {
    	    Natives.setPaymentResult(false, packageId, "null", amount, servifaxId);
    	    return 0;
        }
        
        return payProvider.purchase(packageId, productId, edition, servifaxUrl, servifaxId, amount, price, tax, shipping);
	}

    public int queuePurchaseInfo(String sku)
    {
        if ((supportedFlags & 1) != 0)
        {
        	BillingProvider provider;

        	provider = (BillingProvider)providers.get(1);
        	// A missing provider or a nonzero queueInfo return skips the immediate result. The
        	// method returns 1 on every path.
        	if (provider == null || provider.queueInfo(sku) != 0)
            {
        		return 1;
            }
        }
        // Without bit 1, as with flags 6, the info result is reported at once with only the sku.
        Natives.setInfoResult(true, sku, null, null, null, 0, null);
        return 1;
    }

	public void removeSupported(int paymentFlag)
	{
		supportedFlags &= ~paymentFlag;
	}
    
    public int requestPurchaseInfos()
    {
        if ((supportedFlags & 1) != 0)
        {
        	BillingProvider provider;
        	
        	provider = (BillingProvider)providers.get(1);
        	if (provider != null)
	        {
        		return provider.requestInfo();
	        }
        }
        // Without bit 1 or a provider, nothing is reported and 0 is returned.
        return 0;
    }
    
    public int restoreTransactions()
    {
    	BillingProvider provider;

    	if (isTurkcell())
    	{
    		Natives.finishRestore();
    	}
    	else
    	{
		    if ((supportedFlags & 1) != 0)
	    	{
	    		provider = (BillingProvider)providers.get(1);
	    		if (provider != null)
	    		{
	    			// A nonzero restore return skips finishRestore here; every path returns 0.
	    			if (provider.restore() != 0)
	    			{
	    				return 0;
	    			}
	    		}
	    	}
	    	Natives.finishRestore();
    	}
	    return 0;
    }
    
    public int supportedTypes()
    {
    	return supportedFlags;
    }
}
