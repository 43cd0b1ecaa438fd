/*
 * Increments the owner's pendingCount and passes the new value to samsungClient.b when run.
 */
package hr.zalritro.dp.common.inapp;

final class SamsungRequestRunnable implements Runnable
{
	final SamsungBillingProvider owner;

	SamsungRequestRunnable(SamsungBillingProvider owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		this.owner.samsungClient.b (++this.owner.pendingCount);
	}
}
