package com.galvolin.temperaturemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts MonitorTempService when the phone has booted. SettingsActivity enables this receiver only
 * while the startup indicator setting is on, and the service then picks the indicator's source.
 */
public class MyServiceAtBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, MonitorTempService.class));
		}
	}
}
