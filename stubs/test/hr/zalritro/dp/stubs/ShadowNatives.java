/*
 * Stand-in for the native navigation engine (libDontpanic, the native methods of Natives), which
 * is not part of this project. It keeps what the app hands it so that tests can read it, renders
 * plain frames, and answers each request through the Callback it was handed. The licence gate
 * stays in force: activateState() never answers 0 (activated).
 */
package hr.zalritro.dp.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import hr.zalritro.dp.common.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(className = "hr.zalritro.dp.common.Natives", isInAndroidSdk = false)
public class ShadowNatives {
	public static String[] dirs;
	public static int[] initArgs;
	public static boolean initialized;
	public static Object wrapper, httpWrapper, textInput, billing;
	public static int frames, glFrames;
	/** What soft_frame, process_inputs, backgroundFrame and background(true) answer. */
	public static int frameCode, inputCode, backgroundFrameCode, backgroundCode;
	public static Boolean inBackground;
	public static Boolean gpsStatus;
	public static int battery = -1, network = -1, restoresFinished;
	public static double[] location;
	public static final Map<String, Object> profile = Collections.synchronizedMap(new HashMap<String, Object>());
	public static final List<Object[]> tokens = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<String[]> activationCodes = Collections.synchronizedList(new ArrayList<String[]>());
	public static final List<Object[]> infoResults = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<Object[]> paymentResults = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<Object[]> httpStates = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
	public static final List<int[]> touches = Collections.synchronizedList(new ArrayList<int[]>());
	public static final List<Object[]> keys = Collections.synchronizedList(new ArrayList<Object[]>());
	private static int notActivatedState = -3;

	/** A test picks which not-activated state the engine reports: -1, -2 or -3. */
	public static void setNotActivatedState(int state) {
		if (state < -3 || state > -1) {
			throw new IllegalArgumentException("not a not-activated state: " + state);
		}
		notActivatedState = state;
	}

	@Resetter
	public static void reset() {
		dirs = null;
		initArgs = null;
		initialized = false;
		wrapper = httpWrapper = textInput = billing = null;
		frames = glFrames = frameCode = inputCode = backgroundFrameCode = backgroundCode = restoresFinished = 0;
		inBackground = gpsStatus = null;
		battery = network = -1;
		location = null;
		notActivatedState = -3;
		for (List<?> list : new List<?>[] { tokens, activationCodes, infoResults, paymentResults, httpStates, requests, touches, keys }) {
			list.clear();
		}
		profile.clear();
	}

	/**
	 * Robolectric runs this empty method in place of Natives' static initializer, so none of that
	 * initializer's work happens under test.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void initDir(String cfgDir, String executionDir, String publicDir) {
		dirs = new String[] { cfgDir, executionDir, publicDir };
	}

	@Implementation
	protected static int init(int width, int height, boolean useOpenGl, int screenDpi) {
		initArgs = new int[] { width, height, useOpenGl ? 1 : 0, screenDpi };
		initialized = true;
		return 0;
	}

	@Implementation
	protected static boolean initialized() {
		return initialized;
	}

	@Implementation
	protected static void exit() {
		initialized = false;
	}

	@Implementation
	protected static void initWrapper(Object object) {
		wrapper = object;
	}

	@Implementation
	protected static void clearWrapper() {
		wrapper = null;
	}

	@Implementation
	protected static void initBilling(Object object) {
		billing = object;
	}

	@Implementation
	protected static void initHttpWrapper(Object object) {
		httpWrapper = object;
	}

	@Implementation
	protected static void initTextInput(Object object) {
		textInput = object;
	}

	/** A plain frame: the whole bitmap in one colour that changes with each frame. */
	@Implementation
	protected static int soft_frame(Object bitmap, boolean fullFrame) {
		frames++;
		((Bitmap) bitmap).eraseColor(Color.rgb(0, 64 + frames % 128, 128));
		return frameCode;
	}

	@Implementation
	protected static int backgroundFrame() {
		return backgroundFrameCode;
	}

	@Implementation
	protected static void opengl_frame() {
		glFrames++;
	}

	@Implementation
	protected static int process_inputs(int width, int height) {
		return inputCode;
	}

	@Implementation
	protected static int background(boolean background) {
		inBackground = background;
		return background ? backgroundCode : 0;
	}

	@Implementation
	protected static void finishRestore() {
		restoresFinished++;
	}

	@Implementation
	protected static boolean canUseAPI() {
		return true;
	}

	@Implementation
	protected static void touch(int[] ids, float[] x, float[] y) {
		int[] touch = new int[15];
		for (int i = 0; i < 5; i++) {
			touch[i] = ids[i];
			touch[5 + i] = Math.round(x[i]);
			touch[10 + i] = Math.round(y[i]);
		}
		touches.add(touch);
	}

	@Implementation
	protected static boolean key(int keyCode, int metaState, boolean down) {
		keys.add(new Object[] { keyCode, metaState, down });
		return true;
	}

	@Implementation
	protected static void setNetworkState(int networkType) {
		network = networkType;
	}

	@Implementation
	protected static void setBatteryLevel(int level) {
		battery = level;
	}

	@Implementation
	protected static void setGpsStatus(boolean gps) {
		gpsStatus = gps;
	}

	@Implementation
	protected static void startSatellites(int msec) {
	}

	@Implementation
	protected static void endSatellites() {
	}

	@Implementation
	protected static void satelliteData(boolean fix, float latitude, float longitude, int satelliteCount, float error) {
	}

	@Implementation
	protected static void setProfileString(String profileName, String key, String value) {
		profile.put(profileName + "/" + key, value);
	}

	@Implementation
	protected static void setProfileInt(String profileName, String key, int value) {
		profile.put(profileName + "/" + key, value);
	}

	@Implementation
	protected static String getProfileString(String profileName, String key, String defaultValue) {
		Object value = profile.get(profileName + "/" + key);
		return value instanceof String ? (String) value : defaultValue;
	}

	@Implementation
	protected static int getProfileInt(String profileName, String key, int defaultValue) {
		Object value = profile.get(profileName + "/" + key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	@Implementation
	protected static void dispatchState(long object, short state, byte[] responseData, int arrayLength) {
		byte[] data = responseData == null ? null : java.util.Arrays.copyOf(responseData, arrayLength);
		httpStates.add(new Object[] { object, state, data, arrayLength });
	}

	/** The engine answers each request through the Callback it was handed. */
	@Implementation
	protected static void processRequest(String command, int id, String payload) {
		requests.add(new Object[] { command, id, payload });
		if (wrapper != null) {
			((Callback) wrapper).apiNotify(command, id, payload);
		}
	}

	@Implementation
	protected static void setMessagingDeviceToken(int type, String token) {
		tokens.add(new Object[] { type, token });
	}

	@Implementation
	protected static void setActivationCode(String code, String kind) {
		activationCodes.add(new String[] { code, kind });
	}

	@Implementation
	protected static int activateState() {
		return notActivatedState;
	}

	@Implementation
	protected static void setInfoResult(boolean result, String itemId, String name, String currency, String priceText,
			double price, String storeId) {
		infoResults.add(new Object[] { result, itemId, name, currency, priceText, price, storeId });
	}

	@Implementation
	protected static void setPaymentResult(boolean result, String id, String receiptId, String receiptData, String storeId) {
		paymentResults.add(new Object[] { result, id, receiptId, receiptData, storeId });
	}

	@Implementation
	protected static void setLocation(double latitude, double longitude, long time, float altitude, float speed, float bearing,
			double accuracy) {
		location = new double[] { latitude, longitude, time, altitude, speed, bearing, accuracy };
	}

	@Implementation
	protected static void invalidate(int x, int y, int width, int height) {
	}
}
