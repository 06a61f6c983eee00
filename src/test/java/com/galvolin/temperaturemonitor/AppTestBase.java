package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import announcements.AnnouncementServer;

/**
 * Starts the announcements stand-in for every test and points the app's HTTPS at it. MyLibVar and
 * the services keep static state for the life of the process, which here spans all tests, so that
 * state is put back to a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String NO_RECORDS = "{\"announcement\": [], \"main act dispboard\": []}";

	Application app;
	AnnouncementServer server;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		serve(NO_RECORDS);
		MyLibVar.showAnnouncements = true;
		MyLibVar.mainAppIsRunning = false;
		MyLibVar.monitorTempIndicator = false;
		MyLibVar.monitorCPU = MyLibVar.monitorGPU = MyLibVar.monitorBat = MyLibVar.monitorAmb = false;
		MyLibVar.monitorAllSysTemp = false;
		MyLibVar.monitorBackgroundApps = false;
		MyLibVar.tempCPUPresent = MyLibVar.tempGPUPresent = MyLibVar.tempSensorPresent = false;
		MyLibVar.deviceCoolerMode = "pleaseselect";
		MyLibVar.deviceCoolerManualMode = "choose";
		MyLibVar.CATask = null;
		MyLibVar.CMADBTask = null;
		GetTempService.tempBat = 0;
		GetTempService.tempSensor = 0;
	}

	@After
	public void stopApp() throws Exception {
		if (MyLibVar.CATask != null) MyLibVar.CATask.cancel(true);
		if (MyLibVar.CMADBTask != null) MyLibVar.CMADBTask.cancel(true);
		GetTempService.cancel();
		MonitorTempService.cancel();
		server.stop();
	}

	/** Restarts the announcements stand-in with these records, written to its data file. */
	void serve(String tablesJson) throws Exception {
		Path folder = Files.createTempDirectory("announcements");
		folder.toFile().deleteOnExit();
		Path dataFile = Files.write(folder.resolve("records.json"), tablesJson.getBytes("UTF-8"));
		dataFile.toFile().deleteOnExit();
		serve(dataFile);
	}

	void serve(Path dataFile) throws Exception {
		if (server != null) server.stop();
		server = new AnnouncementServer(dataFile, 0);
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(AnnouncementServer.sslContext().getSocketFactory());
	}

	void connectWifi() {
		ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper until the task has handed on its result. */
	static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
	}

	/** Clicks a button of an AlertDialog, whose click arrives through the main looper. */
	static void click(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity that the app started last, as the system would. */
	<T extends Activity> ActivityController<T> openStarted(Class<T> activityClass) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/**
	 * Starts the app with MainActivity and opens the homepage that it starts after its 7 s, once
	 * the homepage's announcements check has finished.
	 */
	ActivityController<DisplayHomepageActivity> openHomepage() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class).setup();
		if (MyLibVar.CMADBTask != null) finish(MyLibVar.CMADBTask);
		idle(7);
		while (shadowOf(app).getNextStartedService() != null) {
			// Leaves the queue to the services started from the homepage on.
		}
		ActivityController<DisplayHomepageActivity> homepage = openStarted(DisplayHomepageActivity.class);
		if (MyLibVar.CATask != null) finish(MyLibVar.CATask);
		return homepage;
	}
}
