/*
 * Base for payment providers. init, purchase and dispose are required, while queueInfo,
 * requestInfo and restore default to returning 0.
 */
package hr.zalritro.dp.common.inapp;

public abstract class BillingProvider
{
	abstract public boolean init(BillingManager manager);
	abstract public int purchase(String packageId, String productId, String edition, String servifaxUrl, String servifaxId,
    		String amount, double price, double tax, double shipping);
	abstract public void dispose();
	
	/**
	 * A return of 0 here makes BillingManager report the info result itself.
	 */
	public int queueInfo (String prodId)
	{
		return 0;
	}
	
	public int requestInfo()
	{
		return 0;
	}
	
	public int restore()
	{
		return 0;
	}
}
