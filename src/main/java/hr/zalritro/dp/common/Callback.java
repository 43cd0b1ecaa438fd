/*
 * Keeps a single Java-side object, built by create and torn down by destroy, that registers itself
 * with Natives and serves device identifiers, audio playback and focus, volume, tones, SMS,
 * dialing, URLs, screen wake and API replies. The constructor reads the ExternAudioDevice and
 * NoSystemVolume profile settings. Those settings then decide the audio stream, the focus mode and
 * whether volume is system stream level or in-app track gain. Audio tracks reach callers as plain
 * Objects: audioCreate builds one, audioPlay requests focus and starts it, audioStop stops it and
 * gives focus back, and audioRelease frees it. Tones go through their own handler thread and a
 * shared tone track.
 */
package hr.zalritro.dp.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import hr.zalritro.dp.api.ApiResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Only one instance exists at a time, held in sInstance; the constructor is private, so create is
 * the only way to build it.
 */
public class Callback {
	Context context;
	final AudioManager audioManager;
	TextInputCallback textInput;
	AudioTrack audioTrack;
	AudioTrack toneTrack = null;
	/**
	 * Linear gain from 0 to 1. It is applied to each new track; when noSystemVolume is set it is
	 * also reapplied before playback and stored in preferences.
	 */
	float volume = 1.0F;
	Handler toneHandler = null;
	private HandlerThread toneThread;
	/**
	 * Starts empty; getDeviceID repeats the search while the cached value fails isValidID.
	 */
	String deviceId = "";
	String googleId = "";
	/**
	 * Filled only when a TelephonyManager exists, so it stays empty on devices without one.
	 */
	String networkOperator = "";
	/**
	 * ForYou mode moves output to STREAM_ALARM and brackets focus requests and releases with start
	 * and stop broadcasts.
	 */
	boolean forYou = false;
	/**
	 * Royaltek mode tries the flash CID first for the ID, requests exclusive transient focus and
	 * releases focus 500 ms late.
	 */
	boolean royaltek = false;
	/**
	 * When set, volume is kept as gain on the tracks instead of the system stream level.
	 */
	boolean noSystemVolume = false;
	int audioStream = AudioManager.STREAM_MUSIC;
	/**
	 * Reused by audioPlay and audioStop, so the same listener both requests and abandons focus.
	 */
	Object audioFocusListener = null;
	static Callback sInstance = null;

	/**
	 * Remembers which SMS intent style last worked, so later sends try only that one; UNKNOWN lets
	 * both be tried.
	 */
	private DeviceType smsMode = DeviceType.UNKNOWN;

	public static Callback instance() {
		return sInstance;
	}

	private Callback(Context context) {
		this.context = context;
		this.textInput = new TextInputCallback();
		this.audioManager = (AudioManager)context.getSystemService(
			android.content.Context.AUDIO_SERVICE);

		String externAudioDevice
			= Natives.getProfileString("Main", "ExternAudioDevice", "");
		this.forYou = externAudioDevice.equalsIgnoreCase("ForYou");
		if (this.forYou)
			this.audioStream = AudioManager.STREAM_ALARM;

		this.royaltek = externAudioDevice.equalsIgnoreCase("Royaltek");

		this.getAnyUsableID();
		this.obtainGoogleAccount();
		// Runs after audioStream is chosen, so in ForYou mode the tone track is built on
		// STREAM_ALARM.
		this.initTone();

		Natives.initWrapper(this);
		Natives.initHttpWrapper(HttpCallback.create());
		Natives.initTextInput(this.textInput);

		// Only the value "1" enables in-app volume; loadVolume runs after initTone, so the tone
		// track starts at gain 1.0 until tonePlay reapplies the loaded value.
		this.noSystemVolume
			= Natives.getProfileString("Main", "NoSystemVolume", "").equalsIgnoreCase("1");
		if (this.noSystemVolume)
			loadVolume();
	}

	/**
	 * Unregisters from Natives first, then stops the tone thread and releases the tone track.
	 */
	private void clear() {
		Natives.clearWrapper();
		// Tones still queued are dropped with the thread, before the track goes.
		this.toneThread.quit();
		this.toneThread = null;
		this.toneHandler = null;
		this.toneTrack.release();
		this.toneTrack = null;
	}

	/**
	 * Builds a 44.1 kHz mono 16-bit streaming track with four times the minimum buffer; for
	 * example, a 4096-byte minimum gives 16384 bytes. Messages posted to toneHandler run on the
	 * Audio Tones thread through AudioPlaybackHandler.
	 */
	private void initTone() {
		int minSize = AudioTrack.getMinBufferSize(44100,
			AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT);

		this.toneTrack = new AudioTrack(
			this.audioStream,
			44100,
			AudioFormat.CHANNEL_OUT_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			minSize * 4,
			AudioTrack.MODE_STREAM);

		this.toneTrack.setStereoVolume(this.volume, this.volume);

		this.toneThread = new HandlerThread("Audio Tones");
		this.toneThread.start();
		this.toneHandler = new Handler(this.toneThread.getLooper(), new AudioPlaybackHandler(this));
	}

	/**
	 * A second call while an instance exists keeps the first instance and ignores the new context.
	 */
	public static void create(Context context) {
		if (sInstance == null)
			sInstance = new Callback(context);
	}

	/**
	 * Does nothing when there is no instance. Otherwise it clears resources before dropping the
	 * reference, so a later create builds a fresh instance.
	 */
	public static void destroy() {
		if (sInstance != null) {
			sInstance.clear();
			sInstance = null;
		}
	}

	/**
	 * Rejects null, empty and any ID starting with eight zeros; for example, "00000000ab" is
	 * rejected and "0000000ab" is accepted.
	 */
	private boolean isValidID(String did) {
		return did != null && did.length() > 0 && !did.startsWith("00000000");
	}

	/**
	 * Tries sources in order and stops at the first valid ID: flash CID (Royaltek only), telephony
	 * device ID, Build.SERIAL, the ro.serialno property, and finally the Wi-Fi MAC, which is kept
	 * without checking. The network operator is recorded on the way.
	 */
	private void getAnyUsableID() {
		this.deviceId = "";

		if (this.royaltek) {
			this.deviceId = getFlashCID();
			if (this.isValidID(this.deviceId))
				return;
		}

		TelephonyManager mTelephonyMgr
			= (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

		if (mTelephonyMgr != null) {
			String operator = mTelephonyMgr.getNetworkOperator();
			this.networkOperator = operator == null? "": operator;
			this.deviceId = mTelephonyMgr.getDeviceId();
			if (this.isValidID(this.deviceId))
				return;
		}

		this.deviceId = getGingerbreadSerial();
		if (this.isValidID(this.deviceId))
			return;

		this.deviceId = getSystemPropertySerial();
		if (this.isValidID(this.deviceId))
			return;

		this.deviceId = getMACAddress();
	}

	/**
	 * Reads the first line of the storage CID file; any exception gives an empty string, and an
	 * empty file gives null, which isValidID rejects.
	 */
	private String getFlashCID() {
		String cid = "";

		try {
			File file = new File("/sys/block/mmcblk0/../../cid");
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				cid = br.readLine();
			}
		} catch (Exception e) {
			cid = "";
		}

		return cid;
	}

	/**
	 * Calls SystemProperties.get through reflection; because the method is static, the receiver
	 * passed to invoke is ignored. Any failure gives an empty string.
	 */
	private String getSystemPropertySerial() {
		try {
			@SuppressWarnings("rawtypes")
			Class serialSysClass = Class.forName("android.os.SystemProperties");

			@SuppressWarnings("unchecked")
			Method prop = serialSysClass.getMethod("get", String.class);
			if (prop != null)
				return (String)prop.invoke(serialSysClass, "ro.serialno");
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Reads Build.SERIAL through reflection, so a missing field ends in the catch and gives an
	 * empty string.
	 */
	private String getGingerbreadSerial() {
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName("android.os.Build");
			Field f = clazz.getField("SERIAL");
			if (f != null) {
				Object o = f.get(clazz);
				return (String)o;
			}
		} catch(Exception e) {
		}

		return "";
	}

	/**
	 * Returns empty when there is no Wi-Fi service or connection info; a null from getMacAddress
	 * is passed on unchanged.
	 */
	private String getMACAddress() {
		WifiManager mWifiMgr = (WifiManager)context.getSystemService(
			android.content.Context.WIFI_SERVICE);

		if (mWifiMgr != null) {
			WifiInfo cinf = mWifiMgr.getConnectionInfo();
			if (cinf != null)
				return cinf.getMacAddress();
		}

		return "";
	}

	/**
	 * Takes the first account of type com.google and trims it; with no such account, googleId
	 * stays empty.
	 */
	private void obtainGoogleAccount() {
		AccountManager mAccountMgr = AccountManager.get(this.context);
		if (mAccountMgr != null) {
			Account[] accounts = mAccountMgr.getAccountsByType("com.google");
			if (accounts.length != 0)
				this.googleId = accounts[0].name.trim();
		}
	}

	/**
	 * Repeats the whole source search whenever the cached ID is invalid.
	 */
	public String getDeviceID() {
		if (!this.isValidID(this.deviceId))
			getAnyUsableID();

		return this.deviceId;
	}

	public String getGoogleID() {
		return this.googleId;
	}

	public String getNetworkOperator() {
		return this.networkOperator;
	}

	/**
	 * Looks up one named source without changing the cached deviceId. The serial falls back to the
	 * system property, and unknown names or null results give "".
	 */
	public String getSpecificID(String tip) {
		String deviceId = "";
		if (tip.equals("android.os.build.SERIAL")) {
			deviceId = getGingerbreadSerial();
			if (!this.isValidID(deviceId))
				deviceId = getSystemPropertySerial();
		} else if (tip.equals("android.provider.Settings.Secure.ANDROID_ID")) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		} else if(tip.equals("MAC")) {
			deviceId = getMACAddress();
		}

		return deviceId == null ? "" : deviceId;
	}

	public TextInputCallback getTextInput() {
		return this.textInput;
	}

	/**
	 * Sends through ACTION_SEND to the default SMS app when one is known, otherwise to any app
	 * that takes plain text; success fixes smsMode at NEXUS.
	 */
	private boolean trySendSmsKitkat(String msg) {
		if (this.smsMode == DeviceType.UNKNOWN || this.smsMode == DeviceType.NEXUS) {
			String msgs = Telephony.Sms.getDefaultSmsPackage(context);

			Intent it = new Intent(Intent.ACTION_SEND);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_TEXT, msg);
			if (msgs != null)
				it.setPackage(msgs);

			try {
				context.startActivity(it);
				this.smsMode = DeviceType.NEXUS;
				return true;
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Fallback that uses smsto: with an sms_body extra; success fixes smsMode at OTHERS.
	 */
	private boolean trySendSmsToKitkat(String msg) {
		if (this.smsMode == DeviceType.UNKNOWN || this.smsMode == DeviceType.OTHERS) {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.putExtra("sms_body", msg);
			try {
				context.startActivity(sendIntent);
				this.smsMode = DeviceType.OTHERS;
				return true;
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * From KitKat on, tries ACTION_SEND and then smsto:; once a route has succeeded, only that
	 * route is attempted, so the other is never reached. Older versions use the MMS-SMS view
	 * intent and ignore failures.
	 */
	public void sms(String msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (!this.trySendSmsKitkat(msg))
				this.trySendSmsToKitkat(msg);
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.putExtra("sms_body", msg);
			sendIntent.setType("vnd.android-dir/mms-sms");
			try {
				context.startActivity(sendIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the dialer with the number filled in; ACTION_DIAL does not place the call.
	 */
	public void call(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
			Uri.fromParts("tel", number, null));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startMessagingRegistration() {
		GCMIntentService.register(context);
	}

	/**
	 * In ForYou mode the stop broadcast goes out even when af is null; in Royaltek mode the
	 * abandon runs 500 ms later on a new Timer.
	 */
	public void abandonAudioFocus(Object af) {
			if (this.forYou)
				this.sendForYouBroadcast("com.mobilenavigation.sound.stop");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && af != null) {
				if (this.royaltek)
					// Royaltek: focus is released with a delay
					new Timer().schedule(
						new AudioFocusReleaseTask(this, af), 500);
				else
					audioManager.abandonAudioFocus(
						(AudioManager.OnAudioFocusChangeListener)af);
			}
	}

	void sendForYouBroadcast(String action) {
		Intent intent = new Intent(action);
		this.context.sendBroadcast(intent);
	}

	/**
	 * Creates a listener on first use and returns it, so the caller can store and reuse it.
	 * Royaltek asks for exclusive transient focus, others allow ducking, and the grant result is
	 * not used.
	 */
	public Object requestAudioFocus(Object af) {
			if (this.forYou)
				this.sendForYouBroadcast("com.mobilenavigation.sound.start");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				if (af == null)
					af = new AudioFocusListener(this);

				audioManager.requestAudioFocus(
					(AudioManager.OnAudioFocusChangeListener)af,
					this.audioStream,
					this.royaltek
						? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
						: AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			}

			return af;
	}

	public int getAudioStream() {
		return this.audioStream;
	}

	/**
	 * channels == 1 maps to mono and any other value to stereo; depth == 16 maps to 16-bit and any
	 * other value to 8-bit. The new track replaces audioTrack, the one setVolume adjusts.
	 */
	public Object audioCreate(int depth, int rate, int channels) {
		int minSize = AudioTrack.getMinBufferSize(rate,
			channels == 1
				? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO,
			depth == 16
				? AudioFormat.ENCODING_PCM_16BIT
				: AudioFormat.ENCODING_PCM_8BIT);

		this.audioTrack = new AudioTrack(this.audioStream, rate,
			channels == 1
				? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO,
			depth == 16
				? AudioFormat.ENCODING_PCM_16BIT
				: AudioFormat.ENCODING_PCM_8BIT,
			minSize * 4, AudioTrack.MODE_STREAM);

		this.audioTrack.setStereoVolume(this.volume, this.volume);

		return this.audioTrack;
	}

	/**
	 * Requests focus before starting, reusing the stored listener; a null track touches neither
	 * focus nor playback.
	 */
	public void audioPlay(Object track) {
		if (track != null) {
			this.audioFocusListener = this.requestAudioFocus(this.audioFocusListener);
			if (this.noSystemVolume)
				((AudioTrack)track).setStereoVolume(this.volume, this.volume);
			((AudioTrack)track).play();
		}
	}

	public void audioWrite(Object track, byte[] buff) {
		if (track != null)
			((AudioTrack)track).write(buff, 0, buff.length);
	}

	/**
	 * Stops playback before giving focus back, so the ForYou stop broadcast follows the actual
	 * stop.
	 */
	public void audioStop(Object track) {
		if (track != null) {
			((AudioTrack)track).stop();
			this.abandonAudioFocus(this.audioFocusListener);
		}
	}

	/**
	 * Clears audioTrack only when it is this same object, so releasing an older track leaves the
	 * current one in place for setVolume.
	 */
	public void audioRelease(Object track) {
		if (track != null) {
			((AudioTrack)track).release();
			if (this.audioTrack == track)
				this.audioTrack = null;
		}
	}

	/**
	 * Returns 0 to 100: the in-app gain times 100 (0.75 gives 75), or the stream level as a
	 * percentage.
	 */
	public int getVolume() {
		return this.noSystemVolume
			? Math.round(this.volume * 100)
			: getMainVolume();
	}

	/**
	 * For example, level 7 of a maximum of 15 gives round(46.67) = 47.
	 */
	private int getMainVolume() {
		int max = this.audioManager.getStreamMaxVolume(this.audioStream);
		int curr = this.audioManager.getStreamVolume(this.audioStream);
		return (int)Math.round(100.0*curr/max);
	}

	/**
	 * With in-app volume, 40 becomes gain 0.4, which is applied to both tracks and saved;
	 * otherwise the value is scaled to system stream steps.
	 */
	public void setVolume(int val) {
		if (this.noSystemVolume) {
			this.volume = val / 100.0F;
			if (this.audioTrack != null)
				this.audioTrack.setStereoVolume(this.volume, this.volume);
			if (this.toneTrack != null)
				this.toneTrack.setStereoVolume(this.volume, this.volume);
			this.saveVolume();
		} else
			setMainVolume(val);
	}

	/**
	 * Rounds the percentage to the nearest stream step: 47% of a maximum of 15 gives round(7.05) =
	 * 7. A flags value of 0 requests no volume UI.
	 */
	private void setMainVolume(int val) {
		int max = this.audioManager.getStreamMaxVolume(this.audioStream);
		val = (int)Math.round(val*max/100.0);

		this.audioManager.setStreamVolume(this.audioStream, val, 0);
	}

	/**
	 * Falls back to full gain 1.0 when nothing has been saved.
	 */
	private void loadVolume() {
		SharedPreferences preferences
			= context.getSharedPreferences(DpApp.class.getName(), Context.MODE_PRIVATE);

		if (preferences != null)
			this.volume = preferences.getFloat("hr.zalritro.dp.common.Volume", 1.0F);
	}

	/**
	 * commit writes synchronously, so each setVolume in in-app mode waits for the write.
	 */
	private void saveVolume() {
		SharedPreferences preferences
			= context.getSharedPreferences(DpApp.class.getName(), Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat("hr.zalritro.dp.common.Volume", this.volume);
			editor.commit();
		}
	}

	/**
	 * Posts the data as a what=1 message and returns at once, because playback happens on the tone
	 * thread; after clear the null handler turns this into a no-op.
	 */
	public void tonePlay(byte[] tonedata) {
		if (this.toneHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = tonedata;

			// Osigura glasnost i za tonove
			if (this.noSystemVolume)
				this.toneTrack.setStereoVolume(this.volume, this.volume);

			this.toneHandler.sendMessage(msg);
		}
	}

	/**
	 * Hands the package file at path to the system installer through a file URI.
	 */
	public void updateApplication(String path) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(install);
	}

	/**
	 * The text-to-speech hooks do nothing, and each query returns false.
	 */
	public void ttsStop() {
	}

	public boolean ttsSetLanguage(int lang) {
		return false;
	}

	public void ttsSpeak(String message) {
	}

	public boolean ttsIsLanguageAvailable(int lang) {
		return false;
	}

	public boolean ttsIsSpeaking() {
		return false;
	}

	/**
	 * Keeps the screen on through the DpApp activity window, which requires DpApp.getInstance() to
	 * be non-null.
	 */
	public void wakeUp() {
		DpApp.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void gotoSleep() {
		DpApp.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Null or empty URLs are ignored, and an exception while starting the activity is swallowed.
	 */
	public void openUrl(String url) {
		if (url == null || url.length() == 0)
			return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Logs a marker stack trace and then stops the context as a Service, so the instance must have
	 * been created with a Service context.
	 */
	public void crashed() {
		RuntimeException ex = new RuntimeException("Don't panic crashed");
		ex.printStackTrace();
		((Service)context).stopSelf();
	}

	/**
	 * Broadcasts the reply as hr.zalritro.dp.api_response with id, cmd and data extras; when
	 * DpAppService is not running, the reply is dropped.
	 */
	public void apiNotify(String command, int requestId, String payload) {
		ApiResponse response = new ApiResponse(requestId, command, payload);

		if (DpAppService.getInstance() != null) {
			Intent intent = new Intent("hr.zalritro.dp.api_response");
			intent.putExtra("id", response.requestId);
			intent.putExtra("cmd", response.command);
			intent.putExtra("data", response.payload);

			try {
				DpAppService.getInstance().sendBroadcast(intent);
			} catch (ActivityNotFoundException ignorirano) {
			}
		}
	}
}
