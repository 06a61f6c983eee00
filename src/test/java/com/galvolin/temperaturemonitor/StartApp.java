package com.galvolin.temperaturemonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command, not a test: starts the announcements stand-in with its example data,
 * launches the app online from the launcher as Android does, lets the 7 s loading screen run out,
 * and prints each screen that it reaches with the texts and images that it shows.
 */
public class StartApp extends AppTestBase {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		serve(Paths.get("stubs/server/announcements/records.json"));
		connectWifi();
		// Robolectric's phone has no battery: here it reports one at 31.2 °C.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		runStartedServices();
		if (MyLibVar.CMADBTask != null) finish(MyLibVar.CMADBTask);
		for (int i = 0; i < 50 && ((ViewGroup) main.findViewById(R.id.mainRLayout)).getChildCount() < 2; i++) {
			idle(0);
			Thread.sleep(100);
		}
		print(main);

		idle(7);
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		runStartedServices();
		if (MyLibVar.CATask != null) finish(MyLibVar.CATask);
		idle(1);
		print(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it:");
			print(dialog.getWindow().getDecorView());
		}
	}

	/** Creates and starts the services that the app asked for, as the system does. */
	@SuppressWarnings("unchecked")
	void runStartedServices() throws Exception {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
		}
		Thread.sleep(500);
	}

	static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			System.out.println("  [image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
