package hr.zalritro.dp.common.inapp;

final class SamsungIdRunnable implements Runnable
{
	final SamsungBillingProvider owner;
	private final String str;

	SamsungIdRunnable(SamsungBillingProvider owner, String str)
	{
		this.owner = owner;
		this.str = str;
	}

	@Override
	public final void run()
	{
		// The shared pendingCount is pre-incremented, giving this call a fresh value.
		this.owner.samsungClient.a (++this.owner.pendingCount, str);
	}
}
