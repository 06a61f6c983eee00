/*
 * Tests MainActivity's loading screen. The screen starts GetTempService and fills a board from the
 * served announcement records, keeping only those for this app. A tap on a record opens its web
 * page. After the 7 s loading time it hands over once to DisplayHomepageActivity and finishes.
 * Pressing back during loading instead stops the service and leaves without a homepage.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {
	/**
	 * Its AppName belongs to another app, so the board has to skip this record.
	 */
	static final String OTHER_APP = "{\"EntrySetDate\": \"2026-12-01\", \"PID\": \"1\", \"AppName\": \"otherapp\","
			+ " \"TextviewTitle\": \"Other\", \"TextviewMsg\": \"Not for this app\", \"AppPname\": \"\", \"AnWebpage\": \"\"}";
	/**
	 * Two board records, of which only the second matches this app.
	 */
	static final String BOARD = "{\"announcement\": [], \"main act dispboard\": [" + OTHER_APP + ", "
			+ "{\"EntrySetDate\": \"2026-12-02\", \"PID\": \"2\", \"AppName\": \"temperaturemonitor\", \"TextviewTitle\": \"Winter tips\","
			+ " \"TextviewMsg\": \"Keep your phone warm\", \"AppPname\": \"\", \"AnWebpage\": \"https://www.vendor.example/winter\"}]}";

	@Test
	public void startShowsBoardThenHomepage() throws Exception {
		serve(BOARD);
		connectWifi();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity shadow = shadowOf(main.get());
		assertEquals(GetTempService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

		// The board is read only after the task held in MyLibVar.CMADBTask has been finished.
		finish(MyLibVar.CMADBTask);
		RelativeLayout board = (RelativeLayout) main.get().findViewById(R.id.mainRLayout);
		// The record's view is the last child added, and its title and message are joined by a
		// blank line.
		TextView message = (TextView) board.getChildAt(board.getChildCount() - 1);
		assertEquals("Winter tips\n\nKeep your phone warm", message.getText().toString());
		message.performClick();
		// The tap opens the record's AnWebpage as the data of the next started activity.
		assertEquals(Uri.parse("https://www.vendor.example/winter"), shadow.getNextStartedActivity().getData());

		idle(7);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(DisplayHomepageActivity.class.getName(), next.getComponent().getClassName());
		// After handing over, the loading screen finishes itself and marks the app as running.
		assertTrue(main.get().isFinishing());
		assertTrue(MyLibVar.mainAppIsRunning);
	}

	@Test
	public void boardShowsImageOfExampleData() throws Exception {
		serve(Paths.get("stubs/server/announcements/records.json"));
		connectWifi();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		finish(MyLibVar.CMADBTask);
		RelativeLayout board = (RelativeLayout) main.get().findViewById(R.id.mainRLayout);
		// The image view is added after the board task, so the loop polls for up to 10 s, running
		// the looper each pass. If it times out, the cast below throws.
		long end = System.currentTimeMillis() + 10000;
		while (!(board.getChildAt(board.getChildCount() - 1) instanceof ImageView) && System.currentTimeMillis() < end) {
			idle(0);
			Thread.sleep(10);
		}
		ImageView image = (ImageView) board.getChildAt(board.getChildCount() - 1);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(200, bitmap.getWidth());
		assertEquals(80, bitmap.getHeight());
		image.performClick();
		assertEquals(Uri.parse("https://www.vendor.example/information/winter-care"), shadowOf(main.get()).getNextStartedActivity().getData());
	}

	@Test
	public void otherAppsRecordsShowNothing() throws Exception {
		serve("{\"announcement\": [], \"main act dispboard\": [" + OTHER_APP + "]}");
		connectWifi();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		finish(MyLibVar.CMADBTask);
		idle(0);
		// The single child is the layout's own content; no view was added for the other app's
		// record.
		assertEquals(1, ((RelativeLayout) main.get().findViewById(R.id.mainRLayout)).getChildCount());

		openHomepage();
		// Opening the homepage shows no dialog either.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void recreatedLoadingScreenOpensHomepageOnce() {
		// Recreating destroys the first instance and builds a second. Both go through loading, but
		// the homepage must start only once.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
		idle(7);
		int homepages = 0;
		// Drains every activity start the app recorded, from both instances.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (started.getComponent().getClassName().equals(DisplayHomepageActivity.class.getName())) homepages++;
		}
		assertEquals(1, homepages);
	}

	@Test
	public void backDuringLoadingStopsTheAppWithoutHomepage() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity shadow = shadowOf(main.get());
		// Takes the GetTempService start made by setup off the queue.
		shadow.getNextStartedService();
		main.get().onBackPressed();
		assertEquals(GetTempService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());

		// Runs past the 7 s mark, so any homepage start still scheduled would have fired by now.
		idle(8);
		assertNull(shadow.getNextStartedActivity());
		assertFalse(MyLibVar.mainAppIsRunning);
		assertTrue(main.get().isFinishing());
	}
}
