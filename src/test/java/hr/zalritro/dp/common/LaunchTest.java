/*
 * Robolectric tests that run a full app launch through AppLauncher and check the results. A good
 * launch unpacks the bundled data under external storage and writes a version marker. It also
 * shows the foreground notification, passes the data path and then the surface size to the engine,
 * and posts frames to the holder. Two failure cases are covered: an asset that can't be written
 * leaves the marker absent, and a data folder that can't be made ends in an alert dialog with no
 * service started. ShadowNatives keeps static records of what the engine was given.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Environment;

import hr.zalritro.dp.stubs.ShadowDisplaySurfaceView;
import hr.zalritro.dp.stubs.ShadowNatives;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * JUnit makes a new instance per test method, so each test gets a fresh launcher, and tearDown
	 * stops it so no service or engine state reaches the next test.
	 */
	private final AppLauncher launcher = new AppLauncher();

	@After
	public void tearDown() {
		launcher.stop();
	}

	@Test
	public void launchUnpacksStartsTheEngineAndRendersFrames() throws Exception {
		DpApp app = launcher.launch();
		String dataDir = app.getStoragePath();
		assertTrue(new File(dataDir).isDirectory());
		// The first line must equal the bundled text, which shows that assets are copied below the
		// storage path.
		assertEquals("A bundled file that the launch unpacks.", Files.readAllLines(new File(dataDir, "Langs/unpack.txt").toPath()).get(0));
		// version.bin holds the app's version code as text; the next test shows it is written only
		// when every asset was unpacked.
		assertEquals(DpApp.getVersionCode(app), Files.readAllLines(new File(dataDir, "version.bin").toPath()).get(0));

		Notification notification = shadowOf(DpAppService.getInstance()).getLastForegroundNotification();
		assertEquals(app.getString(AttrIds.notificationTitle), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The native layer receives the storage path as its first directory.
		assertEquals(dataDir, ShadowNatives.dirs[0]);

		assertTrue(launcher.mainView() instanceof SoftwareSurfaceView);
		// A 320x480 surface and 100 ms of looper time give at least one frame, and the engine's
		// init arguments carry those exact dimensions.
		ShadowDisplaySurfaceView.DisplayHolder holder = launcher.showSurface(320, 480);
		launcher.idle(100);
		assertEquals(320, ShadowNatives.initArgs[0]);
		assertEquals(480, ShadowNatives.initArgs[1]);
		assertTrue(ShadowNatives.frames > 0);
		assertTrue(holder.posted > 0);
		assertFalse(ShadowNatives.inBackground);
	}

	@Test
	public void anAssetThatCannotBeWrittenLeavesTheUnpackToBeRepeated() throws Exception {
		// The data folder name from resources plus Langs, under the external storage root, is
		// created before launch so the blocking link can sit inside it.
		File langs = new File(Environment.getExternalStorageDirectory(), launcher.app.getString(AttrIds.dataFolder) + "Langs");
		assertTrue(langs.mkdirs());
		// The storage is full: the file opens, but nothing can be written to it.
		Files.createSymbolicLink(new File(langs, "unpack.txt").toPath(), new File("/dev/full").toPath());
		DpApp app = launcher.launch();
		// One asset failed to write, so no version marker exists and the next launch unpacks
		// again.
		assertFalse(new File(app.getStoragePath(), "version.bin").exists());
	}

	@Test
	public void dataFolderThatCannotBeMadeShowsTheMessageAndStartsNothing() {
		// Parents of this path can't be created, so making the data folder fails.
		ShadowEnvironment.setExternalStorageDirectory(new File("/nonexistent/storage").toPath());
		DpApp app = launcher.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(AttrIds.dataFolderFailed), shadowOf(dialog).getMessage().toString());
		// No service instance means the launch stopped before starting the engine.
		assertNull(DpAppService.getInstance());
	}
}
