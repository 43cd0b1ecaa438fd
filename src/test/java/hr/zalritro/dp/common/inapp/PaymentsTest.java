/*
 * Robolectric tests that drive the app's BillingManager through each payment setup: no store, an
 * operator package, typed codes, PayPal, the Google store and the Samsung store. Each test
 * launches the app with AppLauncher and takes the billing object the app handed to the native
 * layer, which ShadowNatives captures. Calls go through pay, queuePurchaseInfo,
 * requestPurchaseInfos and restoreTransactions. The app reports outcomes back into ShadowNatives'
 * static lists (paymentResults, infoResults) and its restoresFinished counter, which the
 * assertions read. Store setup such as installStore or activity meta-data must happen before
 * launch so that the app sees it at startup.
 */
package hr.zalritro.dp.common.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.vending.billing.StoreBillingService;
import com.samsungapps.plasma.ac;
import com.samsungapps.plasma.i;

import hr.zalritro.dp.common.AppLauncher;
import hr.zalritro.dp.common.NetworkStateReceiver;
import hr.zalritro.dp.stubs.ShadowNatives;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own launcher.
	 */
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
		// ac.items is static and survives between tests; without this, items put by the Samsung
		// test would still be there for later tests.
		ac.items.clear();
	}

	/**
	 * Null until launch, because the app hands this object over during startup.
	 */
	private BillingManager billing() {
		return (BillingManager) ShadowNatives.billing;
	}

	/**
	 * Only the flag and the item vary. The price text "9.99" and "store-id" come back in some
	 * results, as in { false, "item", "null", "9.99", "store-id" } when no store exists. The int
	 * result is checked only in the Samsung test (-1 or 0).
	 */
	private static int pay(BillingManager billing, int flag, String item) {
		return billing.pay(flag, item, "data", "edition", "url", "store-id", "9.99", 9.99, 0.5, 0);
	}

	/**
	 * Throws if no result has been reported yet, since get(-1) is out of range.
	 */
	private Object[] lastPayment() {
		return ShadowNatives.paymentResults.get(ShadowNatives.paymentResults.size() - 1);
	}

	/**
	 * Polls until there are at least the given numbers of payment results and finished restores,
	 * up to 300 rounds of 10 ms sleep plus 10 ms idle. On timeout it returns quietly, so the
	 * assertions that follow fail instead.
	 */
	private void waitFor(int payments, int restores) throws InterruptedException {
		for (int i = 0; i < 300 && (ShadowNatives.paymentResults.size() < payments || ShadowNatives.restoresFinished < restores); i++) {
			Thread.sleep(10);
			launcher.idle(10);
		}
	}

	@Test
	public void withoutAStoreThePaymentsArePayPalAndCodeAndOthersFail() {
		launcher.launch();
		BillingManager billing = billing();
		assertEquals(6, billing.supportedTypes());
		pay(billing, 1, "item");
		// Without a store, flag 1 fails at once, before any idle. The receipt is the text "null",
		// and the price text and store id are passed through.
		assertArrayEquals(new Object[] { false, "item", "null", "9.99", "store-id" }, lastPayment());
		pay(billing, 6, "item");
		// Flag 6 also reports a result synchronously, making two.
		assertEquals(2, ShadowNatives.paymentResults.size());
		billing.queuePurchaseInfo("sku");
		assertEquals(true, ShadowNatives.infoResults.get(0)[0]);
		assertEquals(0, billing.requestPurchaseInfos());
		billing.restoreTransactions();
		// The restore finishes synchronously, with no store to ask.
		assertEquals(1, ShadowNatives.restoresFinished);
	}

	@Test
	public void turkcellPackageGetsNoProvider() {
		// Set before launch, so the provider choice sees the changed package name and even a code
		// payment fails.
		launcher.app.getApplicationInfo().packageName = "hr.zalritro.dp_turkcell";
		launcher.launch();
		assertEquals(0, billing().supportedTypes());
		pay(billing(), 2, "item");
		assertEquals(false, lastPayment()[0]);
	}

	@Test
	public void codePaymentTakesTwelveCharactersAndOffersTheLastCodeAgain() {
		launcher.launch();
		BillingManager billing = billing();
		pay(billing, 2, "item1");
		// Idling lets the dialog be posted before it is fetched.
		launcher.idle(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(launcher.app.getString(hr.zalritro.dp.common.AttrIds.paymentCodeMessage), shadowOf(dialog).getMessage().toString());
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		// The layout holds the input at child 0 and the OK button at child 1.
		EditText input = (EditText) layout.getChildAt(0);
		Button ok = (Button) layout.getChildAt(1);
		// Eleven characters keep OK disabled; the twelfth enables it.
		input.setText("abcdefghijk");
		assertFalse(ok.isEnabled());
		input.setText("abcdefghijkl");
		assertTrue(ok.isEnabled());
		ok.performClick();
		// The code comes back upper-cased as the receipt, with no receipt data and "Zalritro" as
		// store.
		assertArrayEquals(new Object[] { true, "item1", "ABCDEFGHIJKL", null, "Zalritro" }, lastPayment());

		pay(billing, 2, "item1");
		launcher.idle(10);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The next dialog is pre-filled with the last code as typed, still in lower case.
		assertEquals("abcdefghijkl", ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0)).getText().toString());
		dialog.cancel();
		launcher.idle(10);
		// Cancelling reports a failure with the text "null" as receipt.
		assertArrayEquals(new Object[] { false, "item1", "null", null, "Zalritro" }, lastPayment());

		NetworkStateReceiver.updateNetworkType(launcher.app);
		shadowOf((android.net.ConnectivityManager) launcher.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Called once before and once after removing the active network, so the app records that
		// no network is left.
		NetworkStateReceiver.updateNetworkType(launcher.app);
		// Counts the dialogs shown so far, to prove that the offline payments below show none.
		int shown = ShadowAlertDialog.getShownDialogs().size();
		pay(billing, 2, "item2");
		pay(billing, 4, "item2");
		launcher.idle(10);
		assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
		// Entries 2 and 3 are the two offline payments. The code payment fails without a dialog,
		// and PayPal fails with the price and "PayPal".
		assertArrayEquals(new Object[] { false, "item2", "null", null, "Zalritro" }, ShadowNatives.paymentResults.get(2));
		assertArrayEquals(new Object[] { false, "item2", "null", "9.99", "PayPal" }, ShadowNatives.paymentResults.get(3));
	}

	@Test
	public void payPalAnswersUnpaid() throws Exception {
		launcher.launch();
		pay(billing(), 4, "item");
		// The checkout answers unpaid with an empty pay key, so the receipt is "". The wait covers
		// a result that may arrive after the call returns.
		waitFor(1, 0);
		assertArrayEquals(new Object[] { false, "item", "", null, "PayPal" }, lastPayment());
		// With the session disabled, PayPal fails at once. The static flag is restored in finally
		// so that it cannot leak into other tests.
		PayPalSession.enabled = false;
		try {
			pay(billing(), 4, "item2");
			assertArrayEquals(new Object[] { false, "item2", "null", "9.99", "PayPal" }, lastPayment());
		} finally {
			PayPalSession.enabled = true;
		}
	}

	/**
	 * Grants the billing permission, installs the store package and binds StoreBillingService to
	 * the store's bind intent. Call it before launch.
	 */
	private StoreBillingService installStore() {
		shadowOf(launcher.app).grantPermissions("com.android.vending.BILLING");
		PackageInfo vending = new PackageInfo();
		vending.packageName = "com.android.vending";
		vending.versionCode = 3002300;
		shadowOf(launcher.app.getPackageManager()).installPackage(vending);
		StoreBillingService store = new StoreBillingService(launcher.app);
		shadowOf(launcher.app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), store);
		return store;
	}

	@Test
	public void storePurchaseUnpaidFailsAndAPaidOneIsReportedAndConfirmed() throws Exception {
		StoreBillingService store = installStore();
		launcher.launch();
		// Idling lets the service bind and the billing-supported answer arrive before
		// supportedTypes is read.
		launcher.idle(10);
		BillingManager billing = billing();
		assertEquals(1, billing.supportedTypes());

		pay(billing, 1, "sku1");
		launcher.idle(10);
		// An unpaid answer fails with the item id as receipt and "Google" as store.
		assertArrayEquals(new Object[] { false, "sku1", "sku1", null, "Google" }, lastPayment());

		store.makePaid("sku2");
		pay(billing, 1, "sku2");
		// The paid purchase needs several broadcasts: notify, then purchase information, then
		// state change. The wait also requires one finished restore.
		waitFor(2, 1);
		Object[] paid = lastPayment();
		assertEquals(true, paid[0]);
		assertEquals("sku2", paid[1]);
		// The receipt is the Base64 signed data and the Base64 signature, joined by "&".
		String[] data = ((String) paid[2]).split("&");
		String signedData = new String(Base64.decode(data[0], Base64.DEFAULT), "UTF-8");
		assertEquals("sku2", new JSONObject(signedData).getJSONArray("orders").getJSONObject(0).getString("productId"));
		// The signature checked here is a SHA-256 digest of the signed data.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signedData.getBytes("UTF-8")), Base64.decode(data[1], Base64.DEFAULT));
		launcher.idle(10);
		assertEquals(1, store.confirmed.size());

		billing.restoreTransactions();
		// Restoring reports the paid sku2 again, giving 3 payments and 2 finished restores.
		waitFor(3, 2);
		assertEquals(2, ShadowNatives.restoresFinished);
		assertEquals(true, lastPayment()[0]);
	}

	@Test
	public void storeWithoutBillingClearsTheFlag() {
		// The store then answers code 3 to the billing-supported check, which leaves no supported
		// type.
		installStore().supported = false;
		launcher.launch();
		launcher.idle(10);
		assertEquals(0, billing().supportedTypes());
	}

	@Test
	public void samsungItemInfoFetchFailurePurchaseAndRestore() throws Exception {
		// Puts the Samsung item group on the .DpApp activity before launch.
		for (ActivityInfo activity : shadowOf(launcher.app.getPackageManager()).getInternalMutablePackageInfo(launcher.app.getPackageName()).activities) {
			if (activity.name.endsWith(".DpApp")) {
				activity.metaData = new Bundle();
				activity.metaData.putString("SAMSUNG_ITEM_GROUP_ID", "group-1");
			}
		}
		launcher.launch();
		BillingManager billing = billing();
		assertEquals(1, billing.supportedTypes());

		// The store cannot give the group's items: each requested id fails, and the next request fetches again.
		assertEquals(1, billing.queuePurchaseInfo("known"));
		// The group has no items yet, so the fetch fails and the item is reported with "Zalritro"
		// as store.
		billing.requestPurchaseInfos();
		launcher.idle(10);
		assertArrayEquals(new Object[] { false, "known", null, null, null, 0.0, "Zalritro" }, ShadowNatives.infoResults.get(0));

		ac.items.put("group-1", new ArrayList<i>(Arrays.asList(new i("known", "000001", "Maps", "9,99", 9.99, "EUR"))));
		billing.queuePurchaseInfo("known");
		billing.queuePurchaseInfo("unknown");
		billing.requestPurchaseInfos();
		launcher.idle(10);
		// The two new results may come in either order, so the loop below tells them apart by item
		// id.
		assertEquals(3, ShadowNatives.infoResults.size());
		for (Object[] result : ShadowNatives.infoResults.subList(1, 3)) {
			if ("known".equals(result[1])) {
				assertArrayEquals(new Object[] { true, "known", "Maps", "EUR", "9,99", 9.99, "Samsung" }, result);
			} else {
				assertArrayEquals(new Object[] { false, "unknown", null, null, null, 0.0, "Zalritro" }, result);
			}
		}

		// An item missing from the fetched list is refused at once with -1 and an empty receipt.
		assertEquals(-1, pay(billing, 1, "unknown"));
		assertArrayEquals(new Object[] { false, "unknown", "", null, "Samsung" }, lastPayment());
		// A known item is sent to the store with result 0. The unpaid answer comes only after
		// idling.
		assertEquals(0, pay(billing, 1, "known"));
		launcher.idle(10);
		assertArrayEquals(new Object[] { false, "known", "", null, "Samsung" }, lastPayment());

		billing.restoreTransactions();
		launcher.idle(10);
		// The store lists no purchases, so the restore simply finishes once.
		assertEquals(1, ShadowNatives.restoresFinished);
	}
}
