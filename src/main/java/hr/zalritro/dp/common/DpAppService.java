/*
 * Long-lived foreground service that DpApp starts. On its first start it clears the cache
 * directory, unpacks bundled assets if the version marker does not match, then sets up the native
 * directories, location tracker, license checker, engine and Callback. The static instance and
 * running fields are shared with DpApp and other classes; running stays false until initialize
 * completes. dataDir must be set in onStartCommand before isAssetsUpToDate or copyAssets read it.
 * shutdown tears the components down and ends the whole process.
 */
package hr.zalritro.dp.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class DpAppService extends Service {

	private static DpAppService instance = null;
	private static boolean running = false;

	public static DpAppService getInstance() {
		return instance;
	}

	private LicenseChecker licenseChecker;
	private LocationTracker locationTracker;
	private DpEngine engine;

	/**
	 * Only valid after initialize has set instance.
	 */
	public static DpEngine getEngine() {
		return instance.engine;
	}

	static String dataDir = null;

	// Copies the bundled assets into the data directory and records the version they belong to.
	static void copyAssets(DpAppService service) {
		AssetManager assets = service.getAssets();
		boolean complete = true;
		for (String dir : new String[] { "", "Langs", "Voices", "Maps", "Messages/Templates" }) {
			File target = new File(dataDir + dir);
			if (!target.exists()) {
				target.mkdir();
			}
			try {
				String[] names = assets.list(dir);
				if (dir.length() > 0) {
					if (names.length > 0) {
						File subDir = new File(dataDir + dir);
						if (!subDir.exists()) {
							subDir.mkdirs();
						}
					}
					dir = dir + "/";
				}
				for (String name : names) {
					File outFile = new File(dataDir + dir + name);
					byte[] buffer = new byte[4096];
					// If either stream fails to open, the outer catch skips that file without
					// clearing complete; only a failure inside the copy loop blocks the marker.
					try (InputStream in = assets.open(dir + name);
							FileOutputStream out = new FileOutputStream(outFile)) {
						try {
							while (true) {
								int read = in.read(buffer, 0, 4096);
								if (read <= 0) {
									out.flush();
									out.close();
									in.close();
									break;
								}
								out.write(buffer, 0, read);
							}
						} catch (IOException e) {
							// Both ends were opened but the copy failed, so the unpack is not complete.
							complete = false;
						}
					} catch (IOException e) {
					}
				}
			} catch (IOException e) {
			}
		}
		// version.bin is written after all copies, so an interrupted or failed unpack leaves no
		// matching marker and is repeated on the next start.
		if (!complete) {
			return;
		}
		try {
			FileOutputStream stream = new FileOutputStream(new File(dataDir + "version.bin"));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
			// The marker holds the version code plus a newline; isAssetsUpToDate reads back only
			// the first line.
			writer.write(DpApp.getVersionCode(service));
			writer.newLine();
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Components are torn down only if initialize finished (running). The steps run in order: stop
	 * GPS, remove the notification, exit the native side, destroy Callback, then release the
	 * tracker. Killing the process resets all static state.
	 */
	public static void shutdown() {
		if (instance != null) {
			DpAppService service = instance;
			if (running) {
				service.locationTracker.scheduleStopGps();
				service.stopForeground(true);
				Natives.exit();
				Callback.destroy();
				service.locationTracker.release();
				service.engine = null;
			}
			instance = null;
			running = false;
			service.stopSelf();
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private String getNativeLibPath() {
		String libraryPath = getApplication().getApplicationInfo().dataDir + "/lib/libDontpanic.so";
		// nativeLibraryDir is read by reflection on SDKs above FROYO; otherwise, or on failure,
		// the library is looked for under the app data directory.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			// Only works since 2.3
			try {
				String nativeLibDir = (String) ApplicationInfo.class.getField("nativeLibraryDir").get(getApplication().getApplicationInfo());
				libraryPath = nativeLibDir + "/libDontpanic.so";
			} catch (Exception e) {
				// ignored
			}
		}
		if (new File(libraryPath).exists()) {
			return libraryPath;
		}
		// Used without checking that the file exists.
		libraryPath = "/system/lib/libDontpanic.so";
		return libraryPath;
	}

	// Must be invoked after dataDir is set
	private boolean isAssetsUpToDate() {
		File file = new File(dataDir + "version.bin");
		if (file.exists()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line = in.readLine();
				in.close();
				if (DpApp.getVersionCode(this).equalsIgnoreCase(line)) {
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	final void initialize() {
		// On SDKs above JELLY_BEAN_MR2, index 0 of getExternalFilesDirs is the primary storage, so
		// the search starts at 1. It takes the first secondary directory that differs from the
		// storage path, and externalDir stays empty if there is none.
		String storageDir = dataDir;
		String externalDir = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File[] externals = getExternalFilesDirs(null);
			if (externals != null) {
				for (int i = 1; i < externals.length; i++) {
					File dir = externals[i];
					if (dir != null) {
						String path = dir.getAbsolutePath();
						if (!(path + "/").equals(DpApp.getInstance().getStoragePath())) {
							externalDir = path;
							break;
						}
					}
				}
			}
		}
		// Native directories are set before the engine and its components are created.
		Natives.initDir(storageDir, externalDir, getNativeLibPath());
		locationTracker = new LocationTracker(this);
		licenseChecker = new LicenseChecker(this);
		engine = new DpEngine(this, licenseChecker, locationTracker);
		Callback.create(this);
		running = true;
		instance = this;
		Intent intent = new Intent(this, DpApp.class);
		// SINGLE_TOP with CLEAR_TOP brings the existing DpApp forward instead of stacking a new
		// one when the notification is tapped.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setComponent(new ComponentName(this, DpApp.class));
		PendingIntent contentPendingIntent = PendingIntent.getActivity(DpApp.getInstance(), 0, intent, 0);
		Notification notification = new Notification(DrawableIds.iconPrimary, getText(AttrIds.notificationTitle),
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, getText(AttrIds.notificationTitle), getText(AttrIds.open), contentPendingIntent);
		// FLAG_NO_CLEAR keeps the notification from being swiped away while the service runs in
		// the foreground.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		this.startForeground(42, notification);
		DpApp.getInstance().initContentView();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without a live activity nothing is set up, because the storage path and UI come from it.
		if (null != DpApp.getInstance()) {
			if (!running) {
				dataDir = DpApp.getInstance().getStoragePath();
				// Clear old files from the cache directory on startup:
				File file = new File(dataDir + "_cache/");
				// Only files accepted by ApkFileFilter are deleted; a missing directory gives null
				// and is skipped.
				File[] list = file.listFiles(new ApkFileFilter(this));
				if (list != null) {
					for (File item : list) {
						item.delete();
					}
				}
				if (!isAssetsUpToDate()) {
					// The spinner cannot be cancelled; the ShutdownTask thread gets it and handles
					// the rest of the start.
					ProgressDialog mSpinner = ProgressDialog.show(DpApp.getInstance(), getString(AttrIds.titleText),
							"Unpacking archive, please wait...", true, false);
					new Thread(new ShutdownTask(this, mSpinner)).start();
				} else {
					initialize();
				}
			} else {
				// Already running: this only rebuilds the view for a new activity instance.
				DpApp.getInstance().initContentView();
			}
		}
		// START_STICKY makes the system restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
