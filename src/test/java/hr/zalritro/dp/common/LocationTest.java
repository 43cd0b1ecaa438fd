/*
 * Robolectric tests for LocationTracker. Each test grants location permissions, launches the app,
 * starts GPS, checks that the tracker listens, and then feeds fixes through the shadow
 * LocationManager. The tests check the order of values passed to the engine and when a network fix
 * is used. They also check that, with GPS active, each fix runs a background frame whose failing
 * code stops updates. Finally, they check that remote GPS broadcasts and provider or status
 * changes reach the engine's GPS status.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.SystemClock;

import hr.zalritro.dp.stubs.ShadowNatives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private final AppLauncher launcher = new AppLauncher();
	private LocationTracker tracker;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		// Both permissions are granted before launch so the tracker can register its listeners.
		shadowOf(launcher.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		launcher.launch();
		tracker = DpAppService.getEngine().locationTracker;
		locations = shadowOf((LocationManager) launcher.app.getSystemService(Context.LOCATION_SERVICE));
		tracker.scheduleStartGps();
		// scheduleStartGps posts the start; 10 ms of looper time runs it.
		launcher.idle(10);
		assertTrue(tracker.listening);
	}

	@After
	public void tearDown() {
		launcher.stop();
	}

	/**
	 * Altitude 120, speed 3, bearing 90 and accuracy 5 are fixed, so only position and time vary;
	 * the elapsed-realtime stamp is the current clock.
	 */
	private static Location fix(String provider, double lat, double lon, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(time);
		location.setAltitude(120);
		location.setSpeed(3);
		location.setBearing(90);
		location.setAccuracy(5);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** A fix from the provider; the app asks for at most one a second from each. */
	private void deliver(Location location) {
		locations.simulateLocation(location);
		// 1100 ms passes the one-second minimum interval, so the next simulated fix is delivered
		// too.
		launcher.idle(1100);
	}

	@Test
	public void gpsFixReachesTheEngineInItsOrder() {
		deliver(fix(LocationManager.GPS_PROVIDER, 45.8, 15.9, 1000));
		tracker.reportLocation();
		// The engine receives latitude, longitude, time, altitude, speed, bearing and accuracy in
		// that order, compared within 1e-6.
		assertArrayEquals(new double[] { 45.8, 15.9, 1000, 120, 3, 90, 5 }, ShadowNatives.location, 1e-6);
	}

	@Test
	public void networkFixCountsOnlyWithoutGpsAndWhenNotOlderThanTheLastGpsFix() {
		deliver(fix(LocationManager.NETWORK_PROVIDER, 1, 2, 5000));
		tracker.reportLocation();
		assertEquals(1, ShadowNatives.location[0], 0);

		// Once GPS has a fix at 6000, a newer network fix at 7000 is ignored and latitude 3 stays.
		deliver(fix(LocationManager.GPS_PROVIDER, 3, 4, 6000));
		deliver(fix(LocationManager.NETWORK_PROVIDER, 5, 6, 7000));
		tracker.reportLocation();
		assertEquals(3, ShadowNatives.location[0], 0);

		// GPS is lost; a network fix older than the last GPS fix is not used.
		tracker.listeners[0].onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertTrue(ShadowNatives.gpsStatus);
		deliver(fix(LocationManager.NETWORK_PROVIDER, 7, 8, 5500));
		// Clearing the record shows whether this report sends anything: the network fix at 5500 is
		// older than the GPS fix at 6000, so nothing is sent.
		ShadowNatives.location = null;
		tracker.reportLocation();
		assertNull(ShadowNatives.location);

		// A GPS fix at 0,0 after the status change is not reported either.
		deliver(fix(LocationManager.GPS_PROVIDER, 0, 0, 9000));
		tracker.reportLocation();
		assertNull(ShadowNatives.location);
	}

	@Test
	public void reportedFixRunsABackgroundFrameAndAFailingFrameStopsUpdates() {
		DpAppService.getEngine().initEngine(100, 100, false);
		// With GPS active, each delivered fix reaches the engine without a reportLocation call.
		tracker.setGpsActive(true);
		deliver(fix(LocationManager.GPS_PROVIDER, 45, 15, 1000));
		assertTrue(tracker.listening);
		assertEquals(45, ShadowNatives.location[0], 0);

		// A background frame code of -1 stops listening and removes every listener from the
		// location manager.
		ShadowNatives.backgroundFrameCode = -1;
		deliver(fix(LocationManager.GPS_PROVIDER, 46, 15, 5000));
		assertFalse(tracker.listening);
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void remoteGpsAndProviderChangesReachTheEngine() {
		Location remote = fix("remote", 44, 16, 3000);
		// A broadcast on the remote-GPS action, with a Location in the position extra, sets the
		// GPS status, and the first listener keeps it as its last location.
		launcher.app.sendBroadcast(new Intent("hr.zalritro.dp.remote_gps").putExtra("position", remote));
		launcher.idle(10);
		assertTrue(ShadowNatives.gpsStatus);
		assertEquals(44, tracker.listeners[0].getLastLocation().getLatitude(), 0);

		// Disabling GPS clears the status and shows the gps_disabled toast; enabling sets it
		// again.
		tracker.listeners[0].onProviderDisabled(LocationManager.GPS_PROVIDER);
		assertFalse(ShadowNatives.gpsStatus);
		assertEquals(launcher.app.getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());
		tracker.listeners[0].onProviderEnabled(LocationManager.GPS_PROVIDER);
		assertTrue(ShadowNatives.gpsStatus);

		// OUT_OF_SERVICE clears both the status and the stored last location.
		tracker.listeners[0].onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertFalse(ShadowNatives.gpsStatus);
		assertNull(tracker.listeners[0].getLastLocation());
		// The second listener refers back to the same tracker.
		assertSame(tracker, tracker.listeners[1].owner);
	}
}
