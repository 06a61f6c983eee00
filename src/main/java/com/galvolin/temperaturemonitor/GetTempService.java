/*
 * Collects device temperatures on a background thread kept in MyLibVar.threadGTS. The thread first
 * registers for the ambient temperature sensor, if the device has one. It then reads the battery
 * temperature into the static tempBat every 6 seconds until it is interrupted. Sensor callbacks
 * write tempSensor. Both values are in tenths of a degree. cancel() interrupts the thread, which
 * then calls stopSelf, and onDestroy unregisters the sensor listener.
 */
package com.galvolin.temperaturemonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

public class GetTempService extends Service implements SensorEventListener {
	
	protected static int tempBat;
	protected static int tempSensor;
	
	SensorManager mSensorManager;
	Sensor mTemperature;
	static String tempSensorName;
	static String tempSensorVendor;
	static int tempSensorVersion;
	static float tempSensorPower;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Each start command builds a new thread and replaces the reference in MyLibVar.threadGTS.
		MyLibVar.threadGTS = new Thread (new Runnable() {
			public void run() {
				// Get temperature sensor values if any
				if (!Thread.currentThread().isInterrupted()) {
					startTempSensor();
				}
				// Keep this Service running and get battery temperature every 6 sec
				while (!Thread.currentThread().isInterrupted()) {
					try {
						// Get Battery Temperature
						Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
						// The extra is in tenths of a degree Celsius, so 312 means 31.2 °C; it is
						// -1 when the extra is absent.
						tempBat = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						// Restore the interrupt flag so the loop ends
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						// Any other exception is printed and the loop runs again.
						e.printStackTrace();
					}
				}
				if (Thread.currentThread().isInterrupted()) {
					// Stopping the service leads to onDestroy, which unregisters the sensor
					// listener.
					stopSelf();
				}
			}
		});
		MyLibVar.threadGTS.start();
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	public static void cancel() {
		if (MyLibVar.threadGTS != null) {
			MyLibVar.threadGTS.interrupt();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void startTempSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		// The ambient temperature sensor type exists only from API 14, so on older versions
		// tempSensorPresent is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Android 4.0 and above
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
				// A temperature sensor exists
				MyLibVar.tempSensorPresent = true;
				
				mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
				tempSensorName = mTemperature.getName();
				tempSensorVendor = mTemperature.getVendor();
				tempSensorVersion = mTemperature.getVersion();
				tempSensorPower = mTemperature.getPower();
				
				// Register this service as listener for temperature updates
				mSensorManager.registerListener(this, mTemperature, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				// A temperature sensor does not exists
				MyLibVar.tempSensorPresent = false;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Multiplying by 10 and rounding gives tenths of a degree, the battery unit: 25.37 °C
		// becomes 254.
		tempSensor = Math.round(event.values[0]*10);
	}
}
