package hr.zalritro.dp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import hr.zalritro.dp.stubs.ShadowDisplaySurfaceView;
import hr.zalritro.dp.stubs.ShadowNatives;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as Android does: DpApp from its launcher intent, then what the device does beside
 * it (the started DpAppService created and run, the main view's surface created and changed).
 */
public final class AppLauncher {
	public final Application app = RuntimeEnvironment.getApplication();
	public ActivityController<DpApp> activity;
	ServiceController<DpAppService> service;

	public AppLauncher() {
		ShadowNatives.reset();
	}

	public DpApp launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	DpApp launch(Intent intent) {
		try {
			return start(intent);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private DpApp start(Intent intent) throws InterruptedException {
		activity = Robolectric.buildActivity(DpApp.class, intent).setup();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			assertEquals(DpAppService.class.getName(), started.getComponent().getClassName());
			service = Robolectric.buildService(DpAppService.class, started).create().startCommand(0, 1);
			// The unpacking thread hands over to the main thread when it is done.
			for (int i = 0; i < 3000 && DpAppService.getInstance() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull("service initialized", DpAppService.getInstance());
		}
		return activity.get();
	}

	/** The device's part: the main view's surface is created and sized. */
	ShadowDisplaySurfaceView.DisplayHolder showSurface(int width, int height) {
		SurfaceView view = mainView();
		ShadowDisplaySurfaceView.DisplayHolder holder = ((ShadowDisplaySurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGB_565, width, height);
		}
		return holder;
	}

	SurfaceView mainView() {
		return findSurface((ViewGroup) activity.get().findViewById(android.R.id.content));
	}

	private static SurfaceView findSurface(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof SurfaceView) {
				return (SurfaceView) group.getChildAt(i);
			}
		}
		return null;
	}

	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Ends what a test started, so that the next one starts afresh. */
	public void stop() {
		DpAppService.shutdown();
		if (activity != null) {
			activity.pause().stop().destroy();
			activity = null;
		}
	}
}
