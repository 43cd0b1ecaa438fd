/*
 * Turns an incoming intent into an ApiRequest and enqueues it on DpEngine. Push data takes
 * priority over the data URI.
 */
package hr.zalritro.dp.common;

import android.content.Intent;
import android.net.Uri;

import hr.zalritro.dp.api.ApiRequest;

public final class IntentRouter
{
	public static void handle(Intent intent)
	{
		if (intent != null)
		{
			Uri uri = intent.getData();
			String pushData = intent.getStringExtra("message_data");
			if (uri != null || pushData != null)
			{
				ApiRequest request = new ApiRequest();
				if (pushData != null)
				{
					request.command = "push";
					request.payload = pushData;
				}
				else
					// we were called through dp:// or geo:// scheme
					if (uri.getScheme().equals("dp"))
					{
						// For dp URIs the host is the command and the full data string is the
						// payload. The id extra defaults to -1, and an empty host becomes
						// add_shared_location.
						request.requestId = intent.getIntExtra("id", -1);
						request.command = uri.getHost();
						if (request.command == null || request.command.length() == 0)
						{
							request.command = "add_shared_location";
						}
						request.payload = intent.getDataString();
					}
					else if (uri.getScheme().equals("geo"))
					{
						request.command = "goto_geo_url";
						request.payload = intent.getDataString();
					}
				// A URI with any other scheme leaves the command null, so nothing is enqueued.
				if (request.command != null && request.command.length() > 0)
				{
					DpEngine.enqueueRequest(request);
				}
			}
		}
	}
}
