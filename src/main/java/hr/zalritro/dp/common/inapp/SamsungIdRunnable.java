/*
 * Increments the owner's pendingCount and passes the new count with samsungId to samsungClient.a
 * when run.
 */
package hr.zalritro.dp.common.inapp;

final class SamsungIdRunnable implements Runnable
{
	final SamsungBillingProvider owner;
	private final String samsungId;

	SamsungIdRunnable(SamsungBillingProvider owner, String samsungId)
	{
		this.owner = owner;
		this.samsungId = samsungId;
	}

	@Override
	public final void run()
	{
		this.owner.samsungClient.a (++this.owner.pendingCount, samsungId);
	}
}
