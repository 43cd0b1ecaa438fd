/*
 * Receives the Samsung client's callbacks and reports purchases, item info and restores back
 * through Natives, tagging each payment result with Samsung.
 */
package hr.zalritro.dp.common.inapp;

import com.samsungapps.plasma.ad;
import com.samsungapps.plasma.aj;
import com.samsungapps.plasma.ak;

import hr.zalritro.dp.common.Natives;
import hr.zalritro.dp.error.Base64Codec;

import java.util.ArrayList;

final class SamsungPurchaseListener implements ad
{
	final SamsungBillingProvider owner;
	private String requestUrl;
	
	SamsungPurchaseListener(SamsungBillingProvider owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(int result, ak item)
	{
		if (result == 0)
		{
			// requestUrl is built beforehand by a(aj) and cleared after one successful report.
			Natives.setPaymentResult(true, item.f(), item.h(), Base64Codec.encode(requestUrl.getBytes()), "Samsung");
			requestUrl = null;
		}
		else if (item != null)
		{
			Natives.setPaymentResult(false, item.f(), item.h(), null, "Samsung");
		}
		else if (!owner.requestedIds.isEmpty())
		{
			// When there is no item, the failure is reported for the first requested id.
			String itemId = owner.requestedIds.iterator().next();
			Natives.setPaymentResult(false, itemId, "", null, "Samsung");
		}
		// requestedIds is emptied after every purchase callback, whether it succeeded or not.
		owner.requestedIds.clear();
	}

	@Override
	public final void a(int result, ArrayList items)
	{
		if (result == 0)
		{
			SamsungBillingProvider.storeItemInfo(owner, items);
			owner.reportInfoResults();
		}
		else
		{
			owner.reportInfoFailure();
		}
	}

	@Override
	public final void a(aj purchaseInfo)
	{
		// The values from purchaseInfo are formatted as they are, without URL encoding.
		requestUrl = String.format("%s?purchase_id=%s&param1=%s&param2=%s&param3=%s", 
				purchaseInfo.b(), purchaseInfo.a(), purchaseInfo.c(), purchaseInfo.d(), purchaseInfo.e());
	}

	@Override
	public final void b(int result, ArrayList items)
	{
		if (result == 0)
		{
			for (ak item : (ArrayList<ak>) items)
			{
	        	Natives.setPaymentResult(true, item.f(), item.h(), null, "Samsung");
			}
		}
    	// The restore is finished whatever the result; only result 0 reports the restored items,
    	// each as a successful payment.
    	Natives.finishRestore();
	}
}
