/*
 * Runs a licensing check as repeated steps. The first step starts the check. Later steps poll
 * licensePolicy.a() and map its value to a result. A value of 0 or 2 hands licensePolicy.b() to
 * Natives, and after that the inherited state decides the result.
 */
package hr.zalritro.dp.common;

import android.content.Context;

import java.security.SecureRandom;

final class GoogleLicenseTask extends BaseTask
{
	final LicenseChecker outer;
	private final SecureRandom random = new SecureRandom();
	
	private com.android.vending.licensing.f licenseChecker = null;
	private com.android.vending.licensing.l licensePolicy = null;
	private boolean finished = false;
	private int retriesLeft = 10;
	
	public GoogleLicenseTask(LicenseChecker outer, Context context)
	{
		super(context);
		this.outer = outer;
	}

	@Override
	public final TaskResult execute()
	{
		final TaskResult result;

		// A state of zero reports success before any check is started.
		if (state == 0)
		{
			result = TaskResult.SUCCESS;
		}
		else
		if (licenseChecker == null)
		{
			licenseChecker = new com.android.vending.licensing.f(outer.context);
			licensePolicy = new com.android.vending.licensing.l();
			// The first call creates the checker and policy and starts the check with a fresh
			// random int, returning NO_RESULT.
			licenseChecker.a(licensePolicy, random.nextInt());
			result = TaskResult.NO_RESULT;
		}
		else
		if (finished)
		{
			// Once the value was handed on, only state -3 ends in FAIL; other states keep waiting.
			if (state == -3)
			{
				result = TaskResult.FAIL;
			}
			else
			{
				result = TaskResult.NO_RESULT;
			}
		}
		else
		switch (licensePolicy.a())
		{	
			case 0:
			case 2:
			{
				Natives.setActivationCode (licensePolicy.b(), "ActivateWithGoogleLicensing");
				finished = true;
				result = TaskResult.NO_RESULT;
				break;
			}
			case 1:
			{
				result = TaskResult.FAIL;
				break;
			}
			case 3:
			{
				result = TaskResult.FAIL;
				break;
			}
			
			case 258:
			{
				result = TaskResult.FAIL;
				break;
			}
			
			case 259:
			{
				result = TaskResult.FAIL;
				break;
			}
			
			case 4:
			case 5:
			case 257:
			{
				// repeat the check while attempts remain
				retriesLeft--;
				// retriesLeft starts at 10, so nine reissues happen. Each reissue falls through
				// into case 8 and returns NO_RESULT, and the tenth such value returns FAIL.
				if (retriesLeft > 0)
				{
					licenseChecker.a(licensePolicy, random.nextInt());
				}
				else
				{										
					result = TaskResult.FAIL;
					break;
				}																							
			}	
			case 8:
			{
				result = TaskResult.NO_RESULT;
				break;
			}
			default:
			{
				result = TaskResult.NO_RESULT;
			}
		}
		return result;
	}
}
