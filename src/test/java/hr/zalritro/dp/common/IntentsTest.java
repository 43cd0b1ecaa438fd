/*
 * Tests how intents reach the engine: VIEW intents given to DpApp, broadcasts to the API receiver,
 * and SMS messages holding a shared-location link, which lead to SharedLocationActivity.
 * ShadowNatives.requests records each engine request as command, id and data. A deep link waits
 * until the engine is initialized. An API broadcast starts the app when it is not running. An SMS
 * link is acted on only once the app has been initialized for the current version code.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import hr.zalritro.dp.stubs.ShadowNatives;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
	}

	private Intent view(String uri) {
		// setClass sends the VIEW intent to DpApp directly rather than through intent resolution.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(launcher.app, DpApp.class);
	}

	@Test
	public void deepLinkReachesTheEngineOnceItIsInitializedAndAnswersAsBroadcast() {
		launcher.launch(view("dp://navigate/to?x=1").putExtra("id", 7));
		DpEngine engine = DpAppService.getEngine();
		// Before the surface exists the engine is not initialized, so polling yields nothing and
		// the deep link stays queued.
		engine.pollRequests(0);
		assertTrue(ShadowNatives.requests.isEmpty());

		// Creating the surface initializes the engine; the queued link then becomes a request
		// whose command is the URI's host and whose id is the id extra.
		launcher.showSurface(100, 100);
		launcher.idle(40);
		assertArrayEquals(new Object[] { "navigate", 7, "dp://navigate/to?x=1" }, ShadowNatives.requests.get(0));
		// The answer goes out as an api_response broadcast that echoes the id, command and data.
		Intent response = last(shadowOf(launcher.app).getBroadcastIntents(), "hr.zalritro.dp.api_response");
		assertEquals(7, response.getIntExtra("id", 0));
		assertEquals("navigate", response.getStringExtra("cmd"));
		assertEquals("dp://navigate/to?x=1", response.getStringExtra("data"));
	}

	@Test
	public void routerMakesRequestsFromEachKindOfIntent() {
		DpApp app = launcher.launch();
		DpEngine engine = DpAppService.getEngine();
		engine.initEngine(100, 100, false);
		app.onNewIntent(view("geo:45.8,15.9"));
		app.onNewIntent(view("dp:///x?p=1"));
		app.onNewIntent(view("dp://route?p=1").putExtra("message_data", "pushed"));
		app.onNewIntent(view("http://example.org/"));
		// The http link and the empty intent add no request, and an intent without an id extra
		// gets -1.
		app.onNewIntent(new Intent());
		engine.processIntents();
		assertEquals(3, ShadowNatives.requests.size());
		assertArrayEquals(new Object[] { "goto_geo_url", -1, "geo:45.8,15.9" }, ShadowNatives.requests.get(0));
		// A dp link with an empty host becomes add_shared_location; one carrying message_data
		// becomes push, with that extra as its data.
		assertArrayEquals(new Object[] { "add_shared_location", -1, "dp:///x?p=1" }, ShadowNatives.requests.get(1));
		assertArrayEquals(new Object[] { "push", -1, "pushed" }, ShadowNatives.requests.get(2));
	}

	private void enableApi(boolean enabled) {
		launcher.app.getSharedPreferences(DpApp.class.getName(), Context.MODE_PRIVATE).edit()
				.putBoolean("hr.zalritro.dp.common.api_enabled", enabled).commit();
	}

	private Intent apiIntent() {
		return new Intent("hr.zalritro.dp.api", Uri.parse("dp://search?q=bar")).putExtra("id", 5);
	}

	/** Delivered as Android delivers it to the manifest's receiver (Robolectric's own matching leaves out the data). */
	private void sendApi(Intent intent) {
		// The manifest must name exactly one receiver for this intent, data included, before the
		// receiver is called directly.
		assertEquals(1, launcher.app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
		new ApiBroadcastReceiver().onReceive(launcher.app, intent);
		launcher.idle(10);
	}

	@Test
	public void apiBroadcastReachesTheRunningEngineAtOnceAndTheAnswerLeaves() {
		launcher.launch();
		DpAppService.getEngine().initEngine(100, 100, false);
		enableApi(true);
		sendApi(apiIntent());
		assertArrayEquals(new Object[] { "search", 5, "dp://search?q=bar" }, ShadowNatives.requests.get(0));
		assertEquals("search", last(shadowOf(launcher.app).getBroadcastIntents(), "hr.zalritro.dp.api_response").getStringExtra("cmd"));
		// With the engine running, the request goes in at once and no activity is started.
		assertNull(shadowOf(launcher.app).getNextStartedActivity());
	}

	@Test
	public void apiBroadcastStartsTheAppWhenAskedOrNotRunningAndIsIgnoredWhenDisabled() {
		enableApi(false);
		sendApi(apiIntent());
		// With the API disabled, the broadcast is dropped and nothing starts.
		assertNull(shadowOf(launcher.app).getNextStartedActivity());

		enableApi(true);
		sendApi(apiIntent());
		// When the API is enabled and no app is running, the receiver starts DpApp with the
		// intent's data instead.
		Intent started = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals(DpApp.class.getName(), started.getComponent().getClassName());
		assertEquals("dp://search?q=bar", started.getDataString());

		launcher.launch();
		// bring_to_front starts DpApp even while it runs, and no request reaches the engine at
		// once.
		sendApi(apiIntent().putExtra("bring_to_front", true));
		assertEquals(DpApp.class.getName(), shadowOf(launcher.app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowNatives.requests.isEmpty());
	}

	private static Intent last(List<Intent> intents, String action) {
		Intent found = null;
		for (Intent intent : intents) {
			// Each match overwrites the previous one, so the last matching intent wins, and null
			// comes back when none matches.
			found = action.equals(intent.getAction()) ? intent : found;
		}
		return found;
	}

	/** An SMS as the network delivers it (3GPP SMS-DELIVER, UCS-2 text). */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x91); // international number
		String digits = from.length() % 2 == 0 ? from : from + "F";
		// Digits go in swapped pairs: "38" is written as byte 0x83, and an odd count is first
		// padded with F.
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x62, 0x10, 0x11, 0x21, 0x43, 0x00, 0x00 }, 0, 7); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private void receiveSms(String text) {
		Bundle extras = new Bundle();
		extras.putSerializable("pdus", new Object[] { deliverPdu("385911234567", text) });
		extras.putString("format", "3gpp");
		new SmsReceiver().onReceive(launcher.app, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
	}

	@Test
	public void smsWithALinkOpensTheSharedLocationOnceTheAppWasInitialized() {
		String link = "dp://?pn=Main%20Square&ct=Zagreb&pl=ZG&p=15.9666%2045.815";
		receiveSms("Meet me " + link + " today");
		// Before the app is initialized for this version code, the link starts nothing.
		assertNull(shadowOf(launcher.app).getNextStartedActivity());

		launcher.app.getSharedPreferences(DpApp.class.getName(), Context.MODE_PRIVATE).edit()
				.putString("hr.zalritro.dp.common.app_initialized", DpApp.getVersionCode(launcher.app)).commit();
		receiveSms("Meet me " + link + " today");
		Intent shared = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals(SharedLocationActivity.class.getName(), shared.getComponent().getClassName());
		assertEquals(link, shared.getDataString());
		// The sender is given in international form, with a leading plus.
		assertEquals("+385911234567", shared.getStringExtra("hr.zalritro.dp.common.from"));

		SharedLocationActivity activity = Robolectric.buildActivity(SharedLocationActivity.class, shared).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("+385911234567", ((TextView) dialog.findViewById(StringIds.sender)).getText().toString());
		// The p value is longitude then latitude in decimal degrees, shown as degrees, minutes and
		// seconds: 15.9666 gives 0.9666 × 60 = 57.996, so 57 minutes and 0.996 × 60 = 59.76
		// seconds.
		assertEquals("Main Square\nZagreb ZG\n15\u00b057'59.76\"E 45\u00b048'54.00\"N",
				((TextView) dialog.findViewById(StringIds.place)).getText().toString());
		// Accepting opens DpApp with the SHARED_LOC flag and the link, and closes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		launcher.idle(10);
		Intent open = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals(DpApp.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("hr.zalritro.dp.common.SHARED_LOC", false));
		assertEquals(link, open.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharedLocationWithoutSenderOpensAtOnceAndWithoutLinkJustCloses() {
		Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("dp://?p=1%202")).setClass(launcher.app, SharedLocationActivity.class);
		SharedLocationActivity activity = Robolectric.buildActivity(SharedLocationActivity.class, shared).setup().get();
		// With no sender extra there is no dialog: the link opens at once and the activity
		// finishes.
		assertTrue(activity.isFinishing());
		assertEquals("dp://?p=1%202", shadowOf(launcher.app).getNextStartedActivity().getDataString());

		activity = Robolectric.buildActivity(SharedLocationActivity.class,
				new Intent(launcher.app, SharedLocationActivity.class)).setup().get();
		// With no link, the activity just finishes and starts nothing.
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(launcher.app).getNextStartedActivity());
	}
}
