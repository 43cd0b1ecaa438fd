/*
 * Increments the owner's pendingCount and passes the new value to the one-argument samsungClient.a
 * when run.
 */
package hr.zalritro.dp.common.inapp;

final class SamsungStatusRunnable implements Runnable
{
	final SamsungBillingProvider owner;

	SamsungStatusRunnable(SamsungBillingProvider owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.owner.samsungClient.a (++this.owner.pendingCount);
	}
}
