/*
 * Stand-in for the store's side of in-app billing (the store app's billing service). It answers
 * each request the way the store does, with the response bundle and then broadcasts to the app.
 * Every purchase is answered unpaid, unless a test's own call made the item paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreBillingService extends IMarketBillingService.Stub {
	private final Context context;
	private final Set<String> paid = new HashSet<String>();
	private final Map<String, String> notifications = new HashMap<String, String>();
	private long lastRequestId;
	/** Whether the store offers in-app billing to this app. */
	public boolean supported = true;
	/** Notification ids the app confirmed. */
	public final List<String> confirmed = Collections.synchronizedList(new ArrayList<String>());

	public StoreBillingService(Context context) {
		this.context = context;
	}

	/** Only a test makes an item paid. */
	public void makePaid(String itemId) {
		paid.add(itemId);
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		long requestId = ++lastRequestId;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", requestId);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", supported ? 0 : 3);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0,
					new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			boolean isPaid = paid.contains(itemId);
			respond(requestId, isPaid ? 0 : 1); // 1: the user did not pay
			if (isPaid) {
				String notificationId = "notification-" + requestId;
				notifications.put(notificationId, itemId);
				context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
			}
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			List<String[]> orders = new ArrayList<String[]>();
			for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
				orders.add(new String[] { notificationId, notifications.get(notificationId) });
			}
			sendOrders(request.getLong("NONCE"), orders);
			respond(requestId, 0);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			List<String[]> orders = new ArrayList<String[]>();
			for (String itemId : paid) {
				orders.add(new String[] { null, itemId });
			}
			sendOrders(request.getLong("NONCE"), orders);
			respond(requestId, 0);
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			Collections.addAll(confirmed, request.getStringArray("NOTIFY_IDS"));
		}
		return response;
	}

	private void respond(long requestId, int responseCode) {
		context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	/** The signed purchase data; the signature is a digest of it, as there is no store key here. */
	private void sendOrders(long nonce, List<String[]> orders) {
		try {
			JSONArray list = new JSONArray();
			for (String[] order : orders) {
				list.put(new JSONObject().put("notificationId", order[0]).put("orderId", "order-" + order[1])
						.put("packageName", context.getPackageName()).put("productId", order[1])
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0));
			}
			String signedData = new JSONObject().put("nonce", nonce).put("orders", list).toString();
			String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(signedData.getBytes("UTF-8")),
					Base64.NO_WRAP);
			context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", signature));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
