/*
 * Robolectric tests for the licence gate the engine runs before play. Each test launches the app,
 * initialises the engine on a 100x100 surface and polls its requests, which can bring up dialogs.
 * A poll result of -1 marks a failed gate, after which a shown surface and a few frames remove the
 * service. The cases are the activation-code dialog with its 12-character input, the offline and
 * licence-limit dialogs, a licensing refusal, and a partner build that sends a stored MSISDN or
 * registers over HTTP through a configured proxy.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import hr.zalritro.dp.stubs.ActivationServer;
import hr.zalritro.dp.stubs.ShadowNatives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {
	private final AppLauncher launcher = new AppLauncher();
	/**
	 * Set by start(); tests call pollRequests on it directly instead of waiting for frames.
	 */
	private DpEngine engine;

	@Before
	public void setUp() {
		// Resets the static cachedMsisdn so a value left by an earlier test does not carry over.
		ActivationClient.cachedMsisdn = "";
	}

	@After
	public void tearDown() {
		launcher.stop();
	}

	private void start() {
		launcher.launch();
		engine = DpAppService.getEngine();
		engine.initEngine(100, 100, false);
	}

	/**
	 * Polls once, requiring 0 (gate still pending), then runs the looper 10 ms so a posted dialog
	 * can appear. It returns the latest dialog, or null when that is the same object as before,
	 * meaning nothing new was shown.
	 */
	private AlertDialog poll() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, engine.pollRequests(0));
		launcher.idle(10);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void activationCodeGoesToTheEngineAndTheDialogComesBackWhileNotActivated() {
		start();
		AlertDialog dialog = poll();
		assertEquals(launcher.app.getString(R.string.activation_code_description), message(dialog));
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		EditText input = (EditText) layout.getChildAt(0);
		Button confirm = (Button) layout.getChildAt(1);
		// The confirm button enables only at exactly 12 characters: 11 and 13 both leave it
		// disabled.
		input.setText("abcd1234efg");
		assertFalse(confirm.isEnabled());
		input.setText("abcd1234efghi");
		assertFalse(confirm.isEnabled());
		input.setText("abcd1234efgh");
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		// The code reaches the engine upper-cased and Base64-encoded without line wraps, paired
		// with the ActivateWithCode action name.
		String encoded = Base64.encodeToString("ABCD1234EFGH".getBytes(), Base64.NO_WRAP);
		assertArrayEquals(new String[] { encoded, "ActivateWithCode" }, ShadowNatives.activationCodes.get(0));

		// The first poll after confirming shows nothing; the next, with the engine still not
		// activated, brings the dialog back with the wrong-input message.
		assertNull(poll());
		AlertDialog again = poll();
		assertEquals(launcher.app.getString(R.string.activation_code_wrong_input), message(again));
	}

	@Test
	public void cancellingTheCodeDialogFailsTheGateAndTheNextFrameShutsDown() {
		start();
		// Cancelling the code dialog fails the gate, which the next poll reports as -1; a shown
		// surface and 40 ms of frames then remove the service.
		poll().cancel();
		launcher.idle(10);
		assertEquals(-1, engine.pollRequests(0));
		launcher.showSurface(100, 100);
		launcher.idle(40);
		assertNull(DpAppService.getInstance());
	}

	@Test
	public void missingLicenceDialogOffersBuyAndCancelFails() {
		// Not-activated state -2 gives the offline dialog with a Buy button while a network is up,
		// and the licence-limit dialog in the next test when none is.
		ShadowNatives.setNotActivatedState(-2);
		start();
		AlertDialog dialog = poll();
		assertEquals(launcher.app.getString(AttrIds.messageOffline), message(dialog));
		assertEquals(launcher.app.getString(AttrIds.buttonBuy), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button fails the gate just as cancelling does.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		launcher.idle(10);
		assertEquals(-1, engine.pollRequests(0));
	}

	@Test
	public void withoutNetworkTheOfflineStateShowsTheUncheckedLicenceAndBackFails() {
		ShadowNatives.setNotActivatedState(-2);
		// With no active network isOnline is false, so the same state shows the licence-limit
		// message instead of the offline one.
		shadowOf((ConnectivityManager) launcher.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertFalse(NetworkStateReceiver.isOnline());
		AlertDialog dialog = poll();
		assertEquals(launcher.app.getString(AttrIds.messageLicenseLimit), message(dialog));
		dialog.cancel();
		launcher.idle(10);
		assertEquals(-1, engine.pollRequests(0));
	}

	@Test
	public void googleLicensingRefusalFailsTheGate() {
		// With the check-licence permission granted, the first poll still returns 0 and shows no
		// dialog, but after the looper runs the gate has failed and no activation code was sent.
		shadowOf(launcher.app).grantPermissions("com.android.vending.CHECK_LICENSE");
		start();
		assertNull(poll());
		assertEquals(-1, engine.pollRequests(0));
		assertTrue(ShadowNatives.activationCodes.isEmpty());
	}

	private void partnerBuild() {
		// Changing the package name to this value makes the app behave as a partner build, which
		// activates by phone number rather than by code.
		launcher.app.getApplicationInfo().packageName = "com.zalritro.partners.vip.hr";
	}

	@Test
	public void storedMsisdnGoesToTheEngineEncoded() {
		partnerBuild();
		// A number saved under the partner preference key is sent on the first poll,
		// Base64-encoded, with the ActivateWithMSISDN action.
		launcher.app.getSharedPreferences(launcher.app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("hr.zalritro.dp.vip.MSISDN", "385911234567").commit();
		start();
		poll();
		assertArrayEquals(new String[] { Base64.encodeToString("385911234567".getBytes(), Base64.NO_WRAP), "ActivateWithMSISDN" },
				ShadowNatives.activationCodes.get(0));
	}

	@Test
	public void registrationGoesThroughTheProxyAndTheRefusingServerShutsTheGate() throws Exception {
		partnerBuild();
		// The local server stands in as the HTTP proxy: the request for the configured base URL
		// arrives there, and the server's refusal fails the gate.
		try (ActivationServer server = new ActivationServer()) {
			launcher.app.getSharedPreferences(launcher.app.getPackageName(), Context.MODE_PRIVATE).edit()
					.putString("hr.zalritro.dp.vip.baseUrl", "http://activation.invalid/api")
					.putString("hr.zalritro.dp.vip.proxyHost", "127.0.0.1")
					.putInt("hr.zalritro.dp.vip.proxyPort", server.port()).commit();
			((WifiManager) launcher.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
			// With Wi-Fi off, registration happens during launch, so by the first poll the single
			// request has been made and the gate has already failed.
			start();
			assertEquals(-1, engine.pollRequests(0));
			assertEquals(1, server.requests.size());
			String[] request = server.requests.get(0);
			assertEquals("GET", request[0]);
			// The request is a GET to the base URL plus /register/ and an identifier, ending with
			// the price key from resources as a query parameter, with a Basic Authorization
			// header.
			assertTrue(request[1], request[1].startsWith("http://activation.invalid/api/register/"));
			assertTrue(request[1], request[1].endsWith("?price=" + launcher.app.getString(AttrIds.priceKey)));
			assertEquals("Basic " + Base64.encodeToString("CREDENTIAL_PLACEHOLDER:CREDENTIAL_PLACEHOLDER".getBytes(), Base64.NO_WRAP),
					request[2]);
		}
		assertTrue(ShadowNatives.activationCodes.isEmpty());
		// After the refusal no MSISDN is stored or cached, so a new client reads an empty string.
		assertEquals("", new ActivationClient(launcher.app).getMsisdn());
		launcher.showSurface(100, 100);
		launcher.idle(40);
		assertNull(DpAppService.getInstance());
	}

	@Test
	public void withoutTheMobileNetworkTheMsisdnDialogIsShown() {
		partnerBuild();
		// Wi-Fi is on and the mobile network does not come: the client waits for it 20 s.
		shadowOf((ConnectivityManager) launcher.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// With the mobile network disconnected, the MSISDN dialog with its message text is shown.
		start();
		AlertDialog dialog = poll();
		assertEquals(launcher.app.getString(AttrIds.messageText), message(dialog));
	}
}
