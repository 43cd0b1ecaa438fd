/*
 * Main activity that prepares the storage directory, hands the launching intent to IntentRouter
 * and starts DpAppService, which calls back into initContentView once its own setup is done.
 * initContentView picks an OpenGL ES 2.0 GameView or a SoftwareSurfaceView from a capability check
 * that is cached per process, then attaches text input and billing. Other classes reach the live
 * activity through the static instance field, which is set in onCreate and cleared in onDestroy.
 * Receivers follow lifecycle pairs: network changes between onResume and onPause, and screen
 * events between onStart and onStop.
 */
package hr.zalritro.dp.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PatternMatcher;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;

import hr.zalritro.dp.common.inapp.BillingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class DpApp extends Activity {

	private static DpApp instance;

	private SurfaceView surfaceView;
	private NetworkStateReceiver networkReceiver;
	private ScreenStateReceiver screenReceiver;
	private BillingManager billing;

	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static DpApp getInstance() {
		return instance;
	}

	/**
	 * The version code is looked up once per process and kept; if the lookup fails, the fallback
	 * is cached too, so later calls return it without retrying.
	 */
	private static String versionCode = "";

	public static String getVersionCode(Context context) {
		if (versionCode.length() == 0) {
			try {
				versionCode = Integer.toString(context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException exception) {
				versionCode = "xxxx";
			}
		}
		return versionCode;
	}

	//
	// Check that the GLES 2.0 is actually supported.
	//
	private static int glSupported = -1;
	/**
	 * Each rule forces software rendering for a device model on an SDK range. PATTERN_SIMPLE_GLOB
	 * treats '.' as any character and '*' as a repeat of the preceding one, so "GT-I910.*" matches
	 * any model starting with GT-I910. A GT-I9100 on SDK 16 is forced to software (16 > 14), but
	 * on SDK 14 it is not.
	 */
	static List<CompareOpMap> deviceRules = new ArrayList<CompareOpMap>();
	static {
		// Devices forced to software rendering:
		deviceRules.add(new CompareOpMap("GT-I910.*", 14, CompareOp.OP_GT));
		deviceRules.add(new CompareOpMap("GT-I9082.*", 13, CompareOp.OP_GT));
		deviceRules.add(new CompareOpMap("MediaPad 7 Lite", 14, CompareOp.OP_GT));
	}

	/**
	 * glSupported is static and three-valued: -1 means not yet checked, 0 software, 1 GLES 2.0.
	 * The checks run once per process, in order: device rules, the profile override, the reported
	 * GLES version, and then a real EGL config probe.
	 */
	private boolean supportsGles() {
		if (glSupported == -1) {

			// Devices with problems go here:
			boolean forceNoGl = false;
			for (CompareOpMap item : deviceRules) {
				// The glob has to match the whole Build.MODEL string, so "MediaPad 7 Lite" matches
				// only that exact model name.
				if (new PatternMatcher(item.modelPattern, PatternMatcher.PATTERN_SIMPLE_GLOB).match(Build.MODEL)) {
					int sdk = Build.VERSION.SDK_INT;
					boolean matches;
					switch (item.op) {
					case OP_EQ:
						matches = sdk == item.sdkVersion;
						break;
					case OP_LT:
						matches = sdk < item.sdkVersion;
						break;
					case OP_GT:
						matches = sdk > item.sdkVersion;
						break;
					default:
						matches = false;
						break;
					}
					// The first matching rule is enough to force software rendering; the remaining
					// rules are not checked.
					if (matches) {
						forceNoGl = true;
						break;
					}
				}
			}
			if (forceNoGl) {
				glSupported = 0;
				return false;
			}

			// 0x00020000 is GL_ES_VERSION_2_0
			if (glSupported == -1) {
				// Software rendering can be forced from the profile.
				if (1 != Natives.getProfileInt("Main", "ForceSoftRendering", 0)) {
					// The system must report GLES 2.0 or higher, and even then the EGL probe below
					// can still turn the result to 0.
					glSupported = (((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
							.getDeviceConfigurationInfo().reqGlEsVersion >= 0x00020000) ? 1 : 0;
				} else {
					glSupported = 0;
				}
			}

			if (1 == glSupported) {
				// Double check by looking for a matching EGL config.
				try {
					EGL10 egl = (EGL10) EGLContext.getEGL();
					EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
					int[] version = new int[2];
					egl.eglInitialize(dpy, version);
					// 0x3040 is EGL_RENDERABLE_TYPE, 4 is EGL_OPENGL_ES2_BIT
					int[] configSpec = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE,
							16, EGL10.EGL_STENCIL_SIZE, 1, 0x3040, 4, EGL10.EGL_NONE };
					// The probe asks for RGB565 colour, a 16-bit depth buffer, at least one
					// stencil bit and an ES2-renderable config. The ten slots are only storage,
					// because just the match count in num_config is used.
					EGLConfig[] configs = new EGLConfig[10];
					int[] num_config = new int[1];
					egl.eglChooseConfig(dpy, configSpec, configs, 10, num_config);
					glSupported = (num_config[0] > 0) ? 1 : 0;
					// The display was initialized only for this probe, so it is released before
					// the renderer sets up its own.
					egl.eglTerminate(dpy);
				} catch (Exception e) {
					// Any EGL failure during the probe means software rendering.
					glSupported = 0;
				}
			}
		}
		return glSupported == 1;
	}

	/**
	 * The null guard makes repeat calls harmless; DpAppService calls this both after initialize
	 * and on later start commands while already running.
	 */
	public final void initContentView() {
		if (surfaceView == null) {
			setVolumeControlStream(Callback.instance().getAudioStream());
			if (supportsGles()) {
				surfaceView = new GameView(this);
			} else {
				surfaceView = new SoftwareSurfaceView(this);
			}
			setContentView(surfaceView);
			Callback.instance().getTextInput().addToMainView(this);
			billing = new BillingManager(this);
		}
	}

	/**
	 * A value starting with "+" is an absolute path with the '+' removed; anything else is
	 * appended to the external storage root. Callers join file names straight onto the result, so
	 * the value is expected to end with a separator.
	 */
	public final String getStoragePath() {
		String path = getString(AttrIds.dataFolder);
		return path.startsWith("+") ? path.substring(1) : Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}

	public final void showSurface() {
		if (surfaceView != null)
			surfaceView.setVisibility(View.VISIBLE);
	}

	public final void hideSurface() {
		if (surfaceView != null)
			surfaceView.setVisibility(View.INVISIBLE);
	}

	/**
	 * ydpi is used unless it is outside 60..800, or differs from densityDpi by more than 2.5 times
	 * densityDpi. For example, ydpi 900 gives densityDpi; ydpi 700 with densityDpi 160 gives
	 * |540|*10/160 = 33.75 > 25, so the result is 160.
	 */
	public final int getScreenDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = Math.round(metrics.ydpi);
		if (dpi < 60 || dpi > 800) {
			dpi = metrics.densityDpi;
		} else if ((Math.abs(dpi - metrics.densityDpi) * 10.0f / metrics.densityDpi) > 25.0f) {
			dpi = metrics.densityDpi;
		}
		return dpi;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Set before the service is started, because DpAppService reads it in onStartCommand.
		instance = this;
		surfaceView = null;

		NetworkStateReceiver.updateNetworkType(this);

		// Show an error if the data directory can't be created.
		File data_dir = new File(getStoragePath());
		// mkdir creates only the last path component, so the parent directory must already exist.
		if (!data_dir.exists() && !data_dir.mkdir()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(AttrIds.dataFolderFailed));
			// The dialog cannot be dismissed; its only button exits, and the service is never
			// started.
			builder.setPositiveButton(android.R.string.ok, new ExitOnClickListener(this));
			builder.setCancelable(false);
			builder.show();
		} else {
			Intent intent = getIntent();
			// The first intent is not passed to onNewIntent by the system, so it is routed here by
			// hand.
			if (intent != null)
				onNewIntent(intent);
			startService(new Intent(this, DpAppService.class));
		}
	}

	@Override
	public void onDestroy() {
		if (surfaceView != null)
			surfaceView = null;

		if (billing != null) {
			billing.destroy();
			billing = null;
		}
		instance = null;
		super.onDestroy();
		try {
			com.google.android.gcm.GCMRegistrar.b(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onNewIntent(Intent intent) {
		IntentRouter.handle(intent);
	}

	@Override
	public void onPause() {
		try {
			// Unregistering a receiver that is not registered throws, for example after onPause
			// ran without a matching onResume.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
		}
		networkReceiver = null;
		// A GLSurfaceView's render thread must be told to pause and resume with the activity.
		if (surfaceView instanceof GLSurfaceView) {
			((GLSurfaceView) surfaceView).onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (surfaceView instanceof GLSurfaceView) {
			((GLSurfaceView) surfaceView).onResume();
		}
		// A fresh receiver is registered on each resume and dropped again in onPause.
		networkReceiver = new NetworkStateReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentfilter);
		showSurface();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listens for the screen turning off and the user unlocking, from onStart until onStop.
		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
	}

	@Override
	public void onStop() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		screenReceiver = null;
		super.onStop();
	}
}
