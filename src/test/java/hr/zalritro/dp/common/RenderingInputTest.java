/*
 * Robolectric tests for the two rendering views and for input handling. They cover
 * SoftwareSurfaceView's timed frame loop, GameView's GL loop driven by drawFrame, the choice
 * between the two at launch, touch and key forwarding, and the lifecycle of receivers and the
 * service. Codes set on ShadowNatives steer the loops: 3 finishes the activity, -1 shuts the
 * service down, and in the GL loop 1 schedules another pass. GameView is built directly, with its
 * engine, readiness and size set by hand.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import hr.zalritro.dp.stubs.ShadowNatives;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RenderingInputTest {
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
	}

	@Test
	public void softwareViewFinishesOnCodeThreeAndGoesToBackgroundWhenTheSurfaceGoes() {
		DpApp app = launcher.launch();
		SurfaceHolder holder = launcher.showSurface(200, 100);
		launcher.idle(40);
		// A new size while frames run keeps one frame loop: a frame every 33 ms.
		((SoftwareSurfaceView) launcher.mainView()).surfaceChanged(holder, PixelFormat.RGB_565, 200, 100);
		ShadowNatives.frames = 0;
		launcher.idle(330);
		// 330 ms at one frame per 33 ms gives exactly 11 frames; two loops would count about twice
		// that.
		assertEquals(11, ShadowNatives.frames);
		// Code 3 finishes the activity but leaves the service running.
		ShadowNatives.frameCode = 3;
		launcher.idle(40);
		assertTrue(app.isFinishing());
		assertNotNull(DpAppService.getInstance());

		SoftwareSurfaceView view = (SoftwareSurfaceView) launcher.mainView();
		// Losing the surface sends the engine to the background.
		view.surfaceDestroyed(view.getHolder());
		assertTrue(ShadowNatives.inBackground);
	}

	@Test
	public void negativeFrameCodeShutsTheServiceDown() {
		launcher.launch();
		launcher.showSurface(200, 100);
		// A frame code of -1 stops the service, deinitialises the engine and clears the Callback
		// instance.
		ShadowNatives.frameCode = -1;
		launcher.idle(40);
		assertNull(DpAppService.getInstance());
		assertFalse(ShadowNatives.initialized);
		assertNull(Callback.instance());
	}

	/** The GL view, with the surface size the renderer reports. */
	private GameView glView() {
		GameView view = new GameView(launcher.launch());
		view.engine = DpAppService.getEngine();
		// The surface is reported ready at 200x100 with the GL flag true, and the view's size
		// fields are set to match since no layout runs.
		view.engine.onSurfaceReady(200, 100, true);
		view.width = 200;
		view.height = 100;
		return view;
	}

	@Test
	public void glFrameLoopRendersAndFallsBackToSoftwareRenderingWhenFramesStall() {
		GameView view = glView();
		view.drawFrame();
		// A frame writes the preferences and queues message 1, which, if ten seconds pass with no
		// further frame, forces software rendering.
		assertTrue(view.engine.prefsWritten);
		assertTrue(view.frameHandler.hasMessages(1));
		// No frame is drawn for ten seconds: software rendering is forced for the next start.
		launcher.idle(10000);
		// The profile key Main/ForceSoftRendering is set to 1 and the service stops, so the next
		// start picks the software view.
		assertEquals(1, ShadowNatives.profile.get("Main/ForceSoftRendering"));
		assertNull(DpAppService.getInstance());
	}

	@Test
	public void glFrameLoopSchedulesTheNextPassFinishesAndShutsDown() {
		GameView view = glView();
		// Input code 1 queues the next pass as message 0 instead of message 1.
		ShadowNatives.inputCode = 1;
		view.drawFrame();
		assertTrue(view.frameHandler.hasMessages(0));
		assertFalse(view.frameHandler.hasMessages(1));
		// Code 3 finishes the activity; -1 then removes the service.
		ShadowNatives.inputCode = 3;
		view.drawFrame();
		assertTrue(launcher.activity.get().isFinishing());
		ShadowNatives.inputCode = -1;
		view.drawFrame();
		assertNull(DpAppService.getInstance());
	}

	/**
	 * Picks the view on a device that advertises the given GLES version. The EGL probe can't run
	 * here, so the software view shows that the choice was made before it.
	 */
	private SurfaceView viewFor(String model, int glEsVersion) throws Exception {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager) launcher.app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		ShadowBuild.setModel(model);
		// The static glSupported cache is reset to -1 so each launch checks the new model and
		// version again.
		ReflectionHelpers.setStaticField(DpApp.class, "glSupported", -1);
		launcher.launch();
		SurfaceView view = launcher.mainView();
		// The view is read before stopping, so the launcher can be reused for the next device.
		launcher.stop();
		return view;
	}

	@Test
	public void deviceRulesTheProfileAndAnOldGlesVersionPickTheSoftwareView() throws Exception {
		// In ConfigurationInfo, 0x20000 is GLES 2.0 and 0x10000 is 1.0: this model gets the
		// software view even with 2.0, the other one only with 1.0 or with the profile forcing it.
		assertTrue(viewFor("GT-I9082L", 0x20000) instanceof SoftwareSurfaceView);
		assertTrue(viewFor("Pixel", 0x10000) instanceof SoftwareSurfaceView);
		ShadowNatives.profile.put("Main/ForceSoftRendering", 1);
		assertTrue(viewFor("Pixel", 0x20000) instanceof SoftwareSurfaceView);
	}

	@Test
	public void touchesAndKeysReachTheEngine() {
		launcher.launch();
		SurfaceView view = launcher.mainView();
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + i * 100;
			coords[i].y = 20 + i * 100;
		}
		// Two pointers: the first goes down, then the second goes down with index 1 in the
		// action's pointer-index bits, then it goes up.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Each record has 15 ints, with x values of up to five pointers at positions 5 to 9 and y
		// values at 10 to 14; the second pointer's 110 and 120 appear once it is down.
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 10, 0, 0, 0, 0, 20, 0, 0, 0, 0 }, ShadowNatives.touches.get(0));
		assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 10, 110, 0, 0, 0, 20, 120, 0, 0, 0 }, ShadowNatives.touches.get(1));
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 10, 110, 0, 0, 0, 20, 120, 0, 0, 0 }, ShadowNatives.touches.get(2));

		// Back, delete and a letter are consumed, while volume returns false and is not passed on,
		// so three keys are recorded.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(3, ShadowNatives.keys.size());
		assertArrayEquals(new Object[] { KeyEvent.KEYCODE_BACK, 0, true }, ShadowNatives.keys.get(0));
		// Delete arrives as 8 and the letter as its lowercase character, both flagged false; back
		// keeps its key code and is flagged true.
		assertArrayEquals(new Object[] { 8, 0, false }, ShadowNatives.keys.get(1));
		assertArrayEquals(new Object[] { (int) 'a', 0, false }, ShadowNatives.keys.get(2));
	}

	@Test
	public void lifecycleRegistersReceiversAndShutdownReleasesTheEngine() {
		launcher.launch();
		// Launch registers one network-state and one screen-state receiver; pause removes only the
		// network one, resume restores it, and stop removes the screen one.
		assertEquals(1, receivers(NetworkStateReceiver.class));
		assertEquals(1, receivers(ScreenStateReceiver.class));
		launcher.activity.pause();
		assertEquals(0, receivers(NetworkStateReceiver.class));
		launcher.activity.resume();
		assertEquals(1, receivers(NetworkStateReceiver.class));
		launcher.activity.pause().stop();
		assertEquals(0, receivers(ScreenStateReceiver.class));

		DpAppService service = DpAppService.getInstance();
		// shutdown leaves the foreground state and stops the service itself, deinitialises the
		// engine, clears Callback and unregisters the remote-GPS receiver.
		DpAppService.shutdown();
		launcher.idle(10);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(ShadowNatives.initialized);
		assertNull(Callback.instance());
		assertEquals(0, receivers(RemoteGpsReceiver.class));
	}

	/**
	 * Counts registered receivers of the given class in the shadow application.
	 */
	private int receivers(Class<? extends BroadcastReceiver> type) {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(launcher.app).getRegisteredReceivers()) {
			count += type.isInstance(wrapper.broadcastReceiver) ? 1 : 0;
		}
		return count;
	}
}
