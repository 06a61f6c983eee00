/*
 * Robolectric tests of what the homepage shows and does. They cover temperatures read by
 * GetTempService in both units, the width of the indicator rows, announcement dialogs served by
 * the local announcement server, the rate and share dialogs counted over app starts, and the
 * options menu and Up navigation. Each test begins from AppTestBase's reset state. openHomepage
 * runs the whole launch from MainActivity, so calling it again acts as one more app start. That
 * lets tests follow dialogs from one start to the next.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class HomepageTest extends AppTestBase {
	/**
	 * One announcement record with positive, neutral and negative answers. Tests change only its
	 * entry date or the board table beside it.
	 */
	static final String ANNOUNCEMENT = "{\"main act dispboard\": [], \"announcement\": [{\"EntrySetDate\": \"2026-12-10\","
			+ " \"PID\": \"7\", \"AppName\": \"temperaturemonitor\", \"AnTitle\": \"New version\", \"Announcement\": \"Version 2 is out\","
			+ " \"OptionPositive\": \"OK\", \"OptionNeutral\": \"Read more\", \"OptionNegative\": \"Later\", \"AppPname\": \"\","
			+ " \"AnWebpage\": \"https://www.vendor.example/version2\"}]}";

	@Test
	public void showsTemperaturesReadByGetTempService() throws Exception {
		// The sticky battery broadcast reports 312 tenths of a degree, which GetTempService keeps
		// in tempBat and showTemperatures divides by 10 to show 31.2.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		shadowOf(ambient).setName("Air sensor");
		shadowOf(sensorManager).addSensor(ambient);

		ServiceController<GetTempService> service = Robolectric.buildService(GetTempService.class).create().startCommand(0, 1);
		// GetTempService reads on its own thread, so the test polls tempBat for up to 5 s instead
		// of idling the looper.
		long end = System.currentTimeMillis() + 5000;
		while (GetTempService.tempBat != 312 && System.currentTimeMillis() < end) Thread.sleep(10);
		assertTrue(MyLibVar.tempSensorPresent);
		// The event's 23.46 is shown as 23.5, and later as 74.3 = 23.5 × 1.8 + 32. This shows the
		// reading is kept to a tenth before it is converted. The sensor's vendor, version and
		// power keep their defaults, hence "null, version 0, 0.0 mA".
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ambient).setValues(new float[]{23.46f}).build());

		ActivityController<DisplayHomepageActivity> homepage = openHomepage();
		TextView temps = (TextView) homepage.get().findViewById(R.id.homepage_temps);
		assertEquals("Battery: 31.2\u2103\nAmbient: 23.5\u2103\nAir sensor (null, version 0, 0.0 mA)", temps.getText().toString());

		MyLibVar.tempCPUPresent = true;
		MyLibVar.tempCPUCelsius = 45;
		// Any unit value other than "0" selects Fahrenheit. After one idled second the runnable
		// redraws the text: 45 becomes 113.0 and 31.2 becomes 88.16, shown as 88.2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_gen_tu", "1").commit();
		idle(1);
		assertTrue(temps.getText().toString().startsWith("CPU: 113.0\u2109\nBattery: 88.2\u2109\nAmbient: 74.3\u2109\n"));
		// The same tick also stores the present flags, so the CPU flag set above is now saved.
		assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getBoolean("Temp CPU Present", false));
		service.destroy();
	}

	@Test
	public void indicatorChoicesEachTakeAFullRow() throws Exception {
		// visible() attaches the window so the views are laid out and report real widths.
		ActivityController<DisplayHomepageActivity> homepage = openHomepage().visible();
		int rowWidth = homepage.get().findViewById(R.id.homepage_temps).getWidth();
		for (int id : new int[] {R.id.homepage_indicator_pos, R.id.homepage_indicator_col, R.id.homepage_indicator_sb}) {
			assertEquals(rowWidth, homepage.get().findViewById(id).getWidth());
		}
	}

	@Test
	public void announcementShowsOncePerEntryDate() throws Exception {
		serve(ANNOUNCEMENT);
		connectWifi();
		openHomepage();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Version 2 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		// The neutral answer opens the record's web page as the data of a view intent.
		assertEquals(Uri.parse("https://www.vendor.example/version2"), shadowOf(app).getNextStartedActivity().getData());

		// A second start with the same entry date shows no new dialog, so the latest dialog is
		// still the first one.
		openHomepage();
		assertEquals(dialog, ShadowDialog.getLatestDialog());

		// A new entry date counts as a new announcement and shows again.
		serve(ANNOUNCEMENT.replace("2026-12-10", "2026-12-17"));
		openHomepage();
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedRequestsEndTheirTasks() throws Exception {
		// The board's image is missing: the announcement after it still comes.
		serve(ANNOUNCEMENT.replace("\"main act dispboard\": []", "\"main act dispboard\": [{\"EntrySetDate\": \"2026-12-10\","
				+ " \"PID\": \"8\", \"AppName\": \"temperaturemonitor\", \"TextviewTitle\": \"https://announcements.example/missing.png\","
				+ " \"TextviewMsg\": \"\", \"AppPname\": \"\", \"AnWebpage\": \"\"}]"));
		connectWifi();
		openHomepage();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("New version", title(dialog));

		// No answer at all: the board's and the announcements' tasks end and show nothing.
		server.stop();
		// With the server stopped, both requests fail, yet openHomepage still sees each task reach
		// FINISHED, and no new dialog appears.
		openHomepage();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void announcementShowsAgainAfterLater() throws Exception {
		serve(ANNOUNCEMENT);
		connectWifi();
		openHomepage();
		// Unlike the neutral answer, the negative "Later" leaves the announcement to be shown at
		// the next start.
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

		openHomepage();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals("New version", title(again));
	}

	@Test
	public void rateDialogOnEighthStartUntilDeclined() throws Exception {
		SharedPreferences rate = app.getSharedPreferences("com.galvolin.temperaturemonitor.ratethisapp", 0);
		// With 6 launches stored, the first start counts the seventh and shows nothing, and the
		// second counts the eighth and shows the rate dialog.
		rate.edit().putInt("rta_launch_times", 6).commit();
		openHomepage();
		assertNull(ShadowDialog.getLatestDialog());
		openHomepage();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Rate Temperature Monitor", title(dialog));

		// "Remind later" starts the count again, "No, thanks" ends it.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		openHomepage();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		// Setting the count back to 7 makes the next start the eighth again. Declining there keeps
		// every later start silent.
		rate.edit().putInt("rta_launch_times", 7).commit();
		openHomepage();
		dialog = ShadowDialog.getLatestDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		openHomepage();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareDialogOnTwentiethStart() throws Exception {
		// The share counter uses the key "rta_launch_times" in its own file. With 18 stored, start
		// 19 shows nothing and start 20 shows the share dialog.
		app.getSharedPreferences("com.galvolin.temperaturemonitor.sharethisapp", 0).edit().putInt("rta_launch_times", 18).commit();
		openHomepage();
		assertNull(ShadowDialog.getLatestDialog());
		openHomepage();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Share Temperature Monitor", title(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and that intent's text carries the
		// app's store address.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.galvolin.temperaturemonitor"));
	}

	@Test
	public void menuOpensSettingsAboutAndExit() throws Exception {
		ActivityController<DisplayHomepageActivity> homepage = openHomepage();
		shadowOf(homepage.get()).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(homepage.get()).clickMenuItem(R.id.action_aboutus);
		assertEquals(DisplayAboutUsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Exit starts the home screen and finishes the homepage.
		shadowOf(homepage.get()).clickMenuItem(R.id.action_exit_app);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(homepage.get().isFinishing());
	}

	@Test
	public void upFromAboutReturnsWithoutAnnouncements() throws Exception {
		serve(ANNOUNCEMENT);
		connectWifi();
		shadowOf(openHomepage().get()).clickMenuItem(R.id.action_aboutus);
		ActivityController<DisplayAboutUsActivity> about = openStarted(DisplayAboutUsActivity.class);
		assertTrue(about.get().findViewById(R.id.adView_about_us).isShown());
		shadowOf(about.get()).clickMenuItem(android.R.id.home);
		// Up leads to the parent declared for the about screen, which is the homepage.
		assertEquals(DisplayHomepageActivity.class.getName(), NavUtils.getParentActivityName(about.get()));

		// Up clears showAnnouncements, so the next homepage start runs no announcements check and
		// CATask stays null.
		MyLibVar.CATask = null;
		openHomepage();
		assertNull(MyLibVar.CATask);
	}

	@Test
	public void exitFromAboutGoesHome() throws Exception {
		shadowOf(openHomepage().get()).clickMenuItem(R.id.action_aboutus);
		ActivityController<DisplayAboutUsActivity> about = openStarted(DisplayAboutUsActivity.class);
		// The about screen's exit item goes to the home screen and finishes that screen as the
		// homepage's does.
		shadowOf(about.get()).clickMenuItem(R.id.action_exit_app);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(about.get().isFinishing());
	}
}
