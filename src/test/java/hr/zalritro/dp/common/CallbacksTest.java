/*
 * Tests the Java objects that the app hands to the engine by calling them as the engine would,
 * with the native side replaced by ShadowNatives, which holds the handed-over objects and records
 * what reaches the engine. Each test launches the app through AppLauncher, and tearDown stops it
 * so the next test starts with a fresh service and activity. The tests cover the text input
 * overlay, audio tracks and tones, volume, device identifiers, activities started for the engine,
 * and battery, network and screen broadcasts.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import hr.zalritro.dp.stubs.ShadowNatives;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the engine calls in Java, on the objects the app hands it. */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
	}

	private Callback callback() {
		// The object the natives received must be the same one that Callback.instance() returns,
		// so the tests drive the very object the engine would.
		assertSame(Callback.instance(), ShadowNatives.wrapper);
		return (Callback) ShadowNatives.wrapper;
	}

	@Test
	public void textInputOverlayShowsAtTheRectangleAndReportsTheText() {
		launcher.launch();
		TextInputCallback input = (TextInputCallback) ShadowNatives.textInput;
		input.setText("Zag");
		input.setPlaceholder("City");
		input.setReturnKey(TextInputCallback.return_key_search);
		// As the margins show, the arguments are right, top, left and bottom: 300 and 100 give a
		// left margin of 100 and a width of 200, while 10 and 50 give a top margin of 10 and a
		// height of 40.
		input.show(300, 10, 100, 50);
		assertTrue(input.isVisible());
		assertFalse(input.isDone());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) input.mInputEditor.getLayoutParams();
		assertEquals(100, lp.leftMargin);
		assertEquals(10, lp.topMargin);
		assertEquals(200, lp.width);
		assertEquals(40, lp.height);
		assertEquals("Zag", input.mInputEditor.getText().toString());
		assertEquals("City", input.mInputEditor.getHint().toString());
		// The search return key maps to IME_ACTION_SEARCH, with the full-screen extract editor
		// turned off.
		assertEquals(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI, input.mInputEditor.getImeOptions());

		input.mInputEditor.setText("Zagreb");
		assertEquals("Zagreb", input.getText());
		// The editor action ends input: the overlay reports done and hides itself.
		input.mInputEditor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(input.isDone());
		assertFalse(input.isVisible());

		input.show(0, 0, 10, 10);
		// Setting done, like hide, takes the editor out of layout with GONE rather than INVISIBLE.
		input.setDone(true);
		assertEquals(View.GONE, input.mInputEditor.getVisibility());
		input.show(0, 0, 10, 10);
		input.hide();
		assertEquals(View.GONE, input.mInputEditor.getVisibility());
	}

	@Test
	public void audioTracksAndTonesTakeAndGiveBackTheAudioFocus() throws Exception {
		launcher.launch();
		Callback callback = callback();
		ShadowAudioManager audio = shadowOf((AudioManager) launcher.app.getSystemService(Context.AUDIO_SERVICE));
		AudioTrack track = (AudioTrack) callback.audioCreate(16, 22050, 1);
		callback.audioPlay(track);
		// Playing a track first asks for transient focus that lets other audio duck.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		callback.audioWrite(track, new byte[256]);
		callback.audioStop(track);
		// Stopping gives the focus back with the callback's own listener, and releasing clears its
		// track field.
		assertSame(callback.audioFocusListener, audio.getLastAbandonedAudioFocusListener());
		callback.audioRelease(track);
		assertNull(callback.audioTrack);

		// Tones play on their own thread, with the focus taken and given back there.
		callback.tonePlay(new byte[128]);
		// Waits up to about 3 seconds for a different listener to give focus back, which shows
		// that the tone thread abandoned focus with a listener of its own.
		for (int i = 0; i < 300 && audio.getLastAbandonedAudioFocusListener() == callback.audioFocusListener; i++) {
			Thread.sleep(10);
		}
		assertNotNull(audio.getLastAbandonedAudioFocusListener());
		assertFalse(audio.getLastAbandonedAudioFocusListener() == callback.audioFocusListener);

		// A tone still queued when the engine's callback goes is dropped, and its thread ends.
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the tone thread until the latch opens, so the tone queued next is still waiting
		// when Callback.destroy runs.
		callback.toneHandler.post(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		Thread toneThread = callback.toneHandler.getLooper().getThread();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Collects any exception escaping the tone thread, so the test can show that the dropped
		// tone lets the thread end quietly.
		toneThread.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		callback.tonePlay(new byte[128]);
		Callback.destroy();
		busy.countDown();
		toneThread.join(3000);
		assertFalse(toneThread.isAlive());
		assertTrue(crashes.isEmpty());
	}

	@Test
	public void volumeIsTheSystemStreamsOrTheAppsOwnSavedOne() {
		launcher.launch();
		AudioManager audio = (AudioManager) launcher.app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A volume of 100 sets the music stream to its maximum, and getVolume reads 100 back.
		callback().setVolume(100);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(100, callback().getVolume());
		launcher.stop();

		// With the NoSystemVolume profile entry, setVolume leaves the music stream where it was
		// and the app keeps the value itself; the relaunch shows that 30 survives a restart.
		ShadowNatives.profile.put("Main/NoSystemVolume", "1");
		launcher.launch();
		callback().setVolume(30);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		launcher.stop();
		launcher.launch();
		assertEquals(30, callback().getVolume());
	}

	@Test
	public void deviceIdsAccountAndOperator() {
		TelephonyManager telephony = (TelephonyManager) launcher.app.getSystemService(Context.TELEPHONY_SERVICE);
		// With this telephony id, getDeviceID answers the build serial; once the id is replaced
		// further down, it answers the telephony id.
		shadowOf(telephony).setDeviceId("000000000000000");
		shadowOf(telephony).setNetworkOperator("21901");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL42");
		// The account name has surrounding spaces, which getGoogleID trims.
		shadowOf(AccountManager.get(launcher.app)).addAccount(new Account(" me@example.com ", "com.google"));
		Settings.Secure.putString(launcher.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		launcher.launch();
		Callback callback = callback();
		assertEquals("SERIAL42", callback.getDeviceID());
		assertEquals("21901", callback.getNetworkOperator());
		assertEquals("me@example.com", callback.getGoogleID());
		assertEquals("SERIAL42", callback.getSpecificID("android.os.build.SERIAL"));
		assertEquals("a1b2", callback.getSpecificID("android.provider.Settings.Secure.ANDROID_ID"));
		// getSpecificID knows two keys and answers an empty string for any other.
		assertEquals("", callback.getSpecificID("other"));
		launcher.stop();

		shadowOf(telephony).setDeviceId("356938035643809");
		launcher.launch();
		assertEquals("356938035643809", callback().getDeviceID());
	}

	@Test
	public void deviceServicesStartTheirActivitiesAndKeepTheScreenOn() {
		DpApp app = launcher.launch();
		Callback callback = callback();
		callback.sms("Meet me");
		Intent sms = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("Meet me", sms.getStringExtra(Intent.EXTRA_TEXT));
		callback.call("+38511");
		// The number's plus sign is percent-encoded in the tel URI.
		assertEquals("tel:%2B38511", shadowOf(launcher.app).getNextStartedActivity().getDataString());
		callback.openUrl("");
		assertNull(shadowOf(launcher.app).getNextStartedActivity());
		callback.openUrl("http://example.org/");
		assertEquals("http://example.org/", shadowOf(launcher.app).getNextStartedActivity().getDataString());
		// The install intent points at the file as a file URI with the package-archive type.
		callback.updateApplication("/data/update.apk");
		Intent install = shadowOf(launcher.app).getNextStartedActivity();
		assertEquals("file:///data/update.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		callback.wakeUp();
		// wakeUp sets FLAG_KEEP_SCREEN_ON on the window, and gotoSleep clears it.
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		callback.gotoSleep();
		assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DpAppService service = DpAppService.getInstance();
		// crashed stops the service, so the instance is read before the call.
		callback.crashed();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void batteryNetworkAndScreenStateReachTheEngineAndTheView() {
		DpApp app = launcher.launch();
		launcher.showSurface(100, 100);
		// Level 50 on a scale of 200 reaches the engine as 25 percent (50 × 100 / 200).
		launcher.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 200));
		launcher.idle(10);
		assertEquals(25, ShadowNatives.battery);
		launcher.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_CHARGING));
		launcher.idle(10);
		// A charging status is reported as 101 rather than as a level.
		assertEquals(101, ShadowNatives.battery);

		ConnectivityManager connectivity = (ConnectivityManager) launcher.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		launcher.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launcher.idle(10);
		// Wi-Fi is reported as 1, mobile as 2 and no active network as 0, which isOnline also
		// reads as offline.
		assertEquals(1, ShadowNatives.network);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		launcher.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launcher.idle(10);
		assertEquals(2, ShadowNatives.network);
		assertTrue(NetworkStateReceiver.isOnline());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launcher.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launcher.idle(10);
		assertEquals(0, ShadowNatives.network);
		assertFalse(NetworkStateReceiver.isOnline());

		// Screen off makes the main view INVISIBLE, and user present makes it VISIBLE again.
		launcher.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		launcher.idle(10);
		assertEquals(View.INVISIBLE, launcher.mainView().getVisibility());
		launcher.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		launcher.idle(10);
		assertEquals(View.VISIBLE, launcher.mainView().getVisibility());
	}
}
