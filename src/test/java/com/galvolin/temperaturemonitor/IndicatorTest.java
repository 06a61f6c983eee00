/*
 * Tests the battery-temperature overlay and foreground notification of MonitorTempService, started
 * from the homepage spinners, from the boot receiver, or with its flags set directly. Before each
 * test, battery() keeps the app's named preference file in prefs and posts a sticky battery
 * broadcast at 31.2 °C. Robolectric only records a service start, so startMonitor() builds the
 * service, runs onStartCommand and waits for its startup thread. overlayText() and
 * notificationText() read the two outputs back from the running service.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class IndicatorTest extends AppTestBase {
	SharedPreferences prefs;

	@Before
	public void battery() {
		// This named file holds the indicator flags and position; the unit and startup settings
		// are in the default SharedPreferences instead.
		prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 is 31.2 °C. Because the
		// broadcast is sticky, a later receiver registered for ACTION_BATTERY_CHANGED gets it at
		// once.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
	}

	/** Starts MonitorTempService as the system would and runs its startup thread. */
	ServiceController<MonitorTempService> startMonitor() throws InterruptedException {
		ServiceController<MonitorTempService> service = Robolectric.buildService(MonitorTempService.class).create().startCommand(0, 1);
		// The join gives up after 5000 ms rather than hanging, so a thread that does not finish
		// shows up as a failed assert further on.
		MyLibVar.threadMTS.join(5000);
		return service;
	}

	/** The text of the overlay window that the service shows, or null when it shows none. */
	static String overlayText(MonitorTempService service) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		// Returns null both before the view exists and after the service has removed it from the
		// window manager.
		if (service.llPersistentNoti == null || !windowManager.getViews().contains(service.llPersistentNoti)) return null;
		return service.tvPersistentNoti.getText().toString();
	}

	/**
	 * Needs the service to have called startForeground; with no foreground notification the chain
	 * throws.
	 */
	static String notificationText(MonitorTempService service) {
		return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void homepageTurnsBatteryIndicatorOnAndOff() throws Exception {
		ActivityController<DisplayHomepageActivity> homepage = openHomepage();
		Spinner indicator = (Spinner) homepage.get().findViewById(R.id.homepage_indicator);
		indicator.setSelection(3);
		idle(0);
		// Selecting position 3 only records a start request, so the service is run by hand below.
		assertEquals(MonitorTempService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("Monitor Temp Indicator", false));

		ServiceController<MonitorTempService> service = startMonitor();
		idle(2);
		assertEquals("31.2°C", overlayText(service.get()));
		assertTrue(notificationText(service.get()).contains("Battery: 31.2\u2103"));

		// With unit "1", 31.2 °C becomes 31.2 × 9 / 5 + 32 = 88.16, which is shown rounded as 88.2
		// °F.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_gen_tu", "1").commit();
		idle(2);
		assertEquals("88.2°F", overlayText(service.get()));
		assertTrue(notificationText(service.get()).contains("Battery: 88.2\u2109"));

		// Bottom right in red
		((Spinner) homepage.get().findViewById(R.id.homepage_indicator_pos)).setSelection(5);
		((Spinner) homepage.get().findViewById(R.id.homepage_indicator_col)).setSelection(5);
		idle(2);
		// The position is stored as a string, not an int.
		assertEquals("5", prefs.getString("Temp Indicator Position", null));
		// The window's own copy of its attributes changes only when the service hands them on.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, service.get().llPersistentNoti.getViewRootImpl().mWindowAttributes.gravity);
		assertEquals(Color.RED, service.get().tvPersistentNoti.getCurrentTextColor());

		indicator.setSelection(0);
		idle(2);
		assertFalse(prefs.getBoolean("Monitor Temp Indicator", true));
		assertNull(overlayText(service.get()));
		// The service stops itself once the flag is off, rather than being stopped from outside.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void bootStartsIndicatorForStoredStartupType() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("pref_gen_startup_ti", true).putString("pref_gen_startup_ti_type", "1").commit();
		prefs.edit().putBoolean("Temp Sensor Present", true).commit();
		// The sensor value is also in tenths: 215 is shown as 21.5 °C.
		MyLibVar.tempSensor = 215;
		// The receiver is called directly with the boot intent, as the system would deliver it.
		new MyServiceAtBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MonitorTempService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ServiceController<MonitorTempService> service = startMonitor();
		// With only the ambient sensor stored as present, type "1" is ambient.
		assertTrue(MyLibVar.monitorAmb);
		assertFalse(MyLibVar.monitorBat);
		// The service sets the indicator flag itself for a boot start.
		assertTrue(prefs.getBoolean("Monitor Temp Indicator", false));
		idle(0);
		assertEquals("21.5°C", overlayText(service.get()));
	}

	@Test
	public void startWithoutAppAndStartupOffStops() throws Exception {
		// The app is not running and the startup indicator is off, so the service has no reason to
		// stay.
		ServiceController<MonitorTempService> service = startMonitor();
		idle(1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(overlayText(service.get()));
	}

	@Test
	public void labelledFahrenheitIndicator() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_gen_tu", "1").putBoolean("pref_gen_ti_format", true).commit();
		prefs.edit().putBoolean("Monitor Temp Indicator", true).commit();
		// These flags stand for a running app that has chosen the battery source, without opening
		// any activity.
		MyLibVar.mainAppIsRunning = true;
		MyLibVar.monitorBat = true;
		ServiceController<MonitorTempService> service = startMonitor();
		idle(0);
		// pref_gen_ti_format adds the "Bat: " label in front of the converted 88.2 °F.
		assertEquals("Bat: 88.2°F", overlayText(service.get()));

		// Started again while running, it keeps a single timer: one tick a second.
		service.startCommand(0, 2);
		MyLibVar.threadMTS.join(5000);
		idle(10);
		assertEquals(10, service.get().numTime);
	}
}
