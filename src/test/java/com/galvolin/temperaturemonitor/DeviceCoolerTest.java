/*
 * Robolectric tests of the Device Cooler tab. Each test opens the homepage through AppTestBase,
 * registers fake installed packages and running processes with the shadow ActivityManager, then
 * drives the tab's spinners, checkboxes and buttons. The checks cover the package handed to the
 * ActivityManager to be killed, the result text, and what is stored for MonitorTempService. The
 * last test runs MonitorTempService directly. It checks that the service closes stored apps at its
 * interval and stops itself once the stored list is gone.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

public class DeviceCoolerTest extends AppTestBase {
	ActivityController<DisplayHomepageActivity> homepage;
	ActivityManager activityManager;

	@Before
	public void openDeviceCooler() throws Exception {
		activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		homepage = openHomepage();
	}

	View view(int id) {
		return homepage.get().findViewById(id);
	}

	void select(int spinnerId, int position) {
		((Spinner) view(spinnerId)).setSelection(position);
		// idle(0) runs whatever the main looper has queued, so a selection callback that was
		// posted rather than called directly has run before the test checks.
		idle(0);
	}

	/**
	 * Lists a running process named after an installed app. Its CPU usage is read from /proc for
	 * the pid given: this test JVM's own pid has used well over 2% CPU since it started.
	 */
	void runApp(String packageName, String label, int pid) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = packageName;
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(packageInfo);
		// The current list is copied and extended, so processes reported earlier stay listed
		// beside the new one, since setProcesses replaces the whole list.
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(activityManager.getRunningAppProcesses());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, null);
		processes.add(process);
		shadowOf(activityManager).setProcesses(processes);
	}

	/** In a locale that writes decimals with a comma: the usages shown are read back as numbers. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void automaticClosesTickedAppAndKeepsItClosed() {
		runApp("com.example.game", "Example Game", (int) ProcessHandle.current().pid());
		// Position 1 of the first spinner is the automatic mode, which fills the app list from the
		// running processes.
		select(R.id.frag_myspinner0, 1);
		ListView list = (ListView) view(R.id.list_devicecooler);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Example Game", ((TextView) row.findViewById(R.id.listitem_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.listitem_usage)).getText().toString().startsWith("CPU Usage: "));

		TextView result = (TextView) view(R.id.frag_devicecooler_result);
		// With nothing ticked, submit collects no process names, so the result reads "No app
		// selected." and no package is killed.
		view(R.id.but_devicecooler_submit1).performClick();
		assertEquals("No app selected.", result.getText().toString());
		assertNull(shadowOf(activityManager).getBackgroundPackage());

		// Ticking the row sets arrayCheckedItems[0] through CustomList's listener. The second
		// button then kills the process, stores its name with a trailing ';' and sets
		// monitorBackgroundApps. It also starts MonitorTempService, which is not running yet.
		row.findViewById(R.id.listitem_checkbox).performClick();
		view(R.id.but_devicecooler_submit2).performClick();
		assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
		assertEquals("Closed: Example Game", result.getText().toString());
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		assertEquals("com.example.game;", prefs.getString("Monitor Background Apps Data", null));
		// String.valueOf ignores the locale, so the stored interval keeps its dot even under
		// de-rDE.
		assertEquals("10.0", prefs.getString("Auto Kill Apps Time Int", null));
		assertTrue(MyLibVar.monitorBackgroundApps);
		assertEquals(MonitorTempService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void automaticWithoutBusyAppsShowsNote() {
		// Integer.MAX_VALUE names no process under /proc, so automatic mode finds no busy app. It
		// hides the list and the first button and shows the note instead.
		runApp("com.example.idle", "Idle App", Integer.MAX_VALUE);
		select(R.id.frag_myspinner0, 1);
		assertEquals(View.GONE, view(R.id.list_devicecooler).getVisibility());
		assertEquals(View.GONE, view(R.id.but_devicecooler_submit1).getVisibility());
		TextView result = (TextView) view(R.id.frag_devicecooler_result);
		assertEquals("Note: " + app.getString(R.string.dialog_lowerdevicetempautoerror_msg2), result.getText().toString());
	}

	@Test
	public void manualOpensPhoneSettingForOption() {
		// Position 2 is the manual mode. It shows the third spinner of options and keeps the
		// submit button hidden until an option is chosen.
		select(R.id.frag_myspinner0, 2);
		assertEquals(View.VISIBLE, view(R.id.frag_myspinner2).getVisibility());
		assertEquals(View.GONE, view(R.id.but_devicecooler_submit1).getVisibility());

		// Option 3 maps to "reducedisplaybrightness", which openCoolerSetting turns into the
		// display settings action.
		select(R.id.frag_myspinner2, 3);
		assertEquals("reducedisplaybrightness", MyLibVar.deviceCoolerManualMode);
		view(R.id.but_devicecooler_submit1).performClick();
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Going back to position 0 hides the option spinner and the button again.
		select(R.id.frag_myspinner0, 0);
		assertEquals(View.GONE, view(R.id.frag_myspinner2).getVisibility());
		assertEquals(View.GONE, view(R.id.but_devicecooler_submit1).getVisibility());
	}

	@Test
	public void monitorClosesStoredAppsAtIntervalUntilListRemoved() throws Exception {
		runApp("com.example.game", "Example Game", 1);
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// The leading ';' puts an empty entry before the package name, which the service has to
		// pass over. The short interval lets the kill happen within the few seconds idled below.
		prefs.edit().putString("Monitor Background Apps Data", ";com.example.game;").putString("Auto Kill Apps Time Int", "0.05").commit();
		MyLibVar.monitorBackgroundApps = true;
		ServiceController<MonitorTempService> service = Robolectric.buildService(MonitorTempService.class).create().startCommand(0, 1);
		// The service does its work on MyLibVar.threadMTS. The test waits up to 5 s for that
		// thread to end before idling the looper.
		MyLibVar.threadMTS.join(5000);
		idle(4);
		assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// With the stored list removed and the indicator off, as reset by AppTestBase, the service
		// clears monitorBackgroundApps and stops itself at its next check.
		prefs.edit().remove("Monitor Background Apps Data").commit();
		idle(3);
		assertFalse(MyLibVar.monitorBackgroundApps);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
