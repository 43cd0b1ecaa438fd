/*
 * Robolectric tests for push messaging through the GCM client library. The engine's Callback
 * starts registration, and replies are fed back as intents through DpGCMBroadcastReceiver and
 * GCMIntentService. Registration ids, errors and unregistrations reach the engine as pairs of a
 * code and a string. A received message opens DpApp, and the engine turns that intent into a push
 * request. Without the push services package, or with no receivers in the manifest, registration
 * reports an error code instead of sending the request.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;

import hr.zalritro.dp.stubs.ShadowNatives;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
	}

	private void installPushServices() {
		// A package with this name makes the device look as if push services are installed, which
		// registration requires.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(launcher.app.getPackageManager()).installPackage(gsf);
	}

	/** The push service delivers an intent to the app's receiver, which hands it to GCMIntentService. */
	private void deliver(Intent intent) throws InterruptedException {
		// GCMIntentService finishes on another thread, so this waits up to 300 x 10 ms, about 3 s,
		// for a new token record or a started activity.
		int before = ShadowNatives.tokens.size();
		new DpGCMBroadcastReceiver().onReceive(launcher.app, intent);
		Intent started = shadowOf(launcher.app).getNextStartedService();
		// The receiver must have started GCMIntentService with the intent, which is then built and
		// started by hand.
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		for (int i = 0; i < 300 && ShadowNatives.tokens.size() == before && shadowOf(launcher.app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void registrationAnswerAndMessagesReachTheEngine() throws Exception {
		installPushServices();
		launcher.launch();
		callback().startMessagingRegistration();
		Intent register = shadowOf(launcher.app).getNextStartedService();
		// Registration sends the REGISTER service intent with the sender id from resources.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(launcher.app.getString(R.string.gcm_sender_id), register.getStringExtra("sender"));

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Code 0 with the id marks success; asking again once an id is stored reports the same id
		// again.
		assertArrayEquals(new Object[] { 0, "reg-1" }, ShadowNatives.tokens.get(0));
		callback().startMessagingRegistration();
		assertArrayEquals(new Object[] { 0, "reg-1" }, ShadowNatives.tokens.get(1));

		// The message data travels Base64-encoded and reaches the engine decoded as UTF-8 text.
		String payload = Base64.encodeToString("{\"msg\":\"hi\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_data", payload));
		Intent open = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals(DpApp.class.getName(), open.getComponent().getClassName());
		// The intent is handed to the running activity, and the engine must be initialised before
		// processIntents records push, -1 and the decoded text.
		launcher.activity.get().onNewIntent(open);
		DpAppService.getEngine().initEngine(100, 100, false);
		DpAppService.getEngine().processIntents();
		assertArrayEquals(new Object[] { "push", -1, "{\"msg\":\"hi\"}" }, ShadowNatives.requests.get(0));
	}

	@Test
	public void errorsAndUnregistrationReachTheEngine() throws Exception {
		launcher.launch();
		// An error reply arrives with code -4 and the error name; an unregistration with code -3
		// and the old id, after which the stored id is empty.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertArrayEquals(new Object[] { -4, "SERVICE_NOT_AVAILABLE" }, ShadowNatives.tokens.get(0));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg-1"));
		assertArrayEquals(new Object[] { -3, "reg-1" }, ShadowNatives.tokens.get(1));
		assertEquals("", GCMRegistrar.getRegistrationId(launcher.app));
	}

	@Test
	public void unsupportedDeviceAndBadManifestAreReported() {
		launcher.launch();
		callback().startMessagingRegistration();
		// Without the push services package, registration fails at once with code -1 and a
		// not-supported message.
		assertArrayEquals(new Object[] { -1, "GCM not supported on this device" }, ShadowNatives.tokens.get(0));

		installPushServices();
		// With no receivers in the package info the manifest check fails: code -2 is reported and
		// no REGISTER service is started.
		shadowOf(launcher.app.getPackageManager()).getInternalMutablePackageInfo(launcher.app.getPackageName()).receivers = null;
		callback().startMessagingRegistration();
		assertEquals(-2, ShadowNatives.tokens.get(1)[0]);
		assertNull(shadowOf(launcher.app).getNextStartedService());
	}

	private static Callback callback() {
		return Callback.instance();
	}
}
