/*
 * Runs a once-per-second loop that reads CPU and GPU temperatures from kernel files, the battery
 * temperature from the battery broadcast and the ambient temperature from the sensor, then shows
 * them in an ongoing foreground notification and in a text overlay window drawn over other apps;
 * it can also kill a stored list of app processes at a set interval. onStartCommand starts a
 * worker thread that loads preferences, picks the startup source when the main app is not running,
 * and calls startMyService, which posts notifyTimerRunnable. Each tick writes to shared MyLibVar
 * fields and calls displayPersistentNoti, until stopMonitor returns true and the service stops
 * itself.
 */
package com.galvolin.temperaturemonitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The service is its own sensor listener: startMyService registers it for the ambient temperature
 * sensor and stopSensors unregisters it, so readings arrive in onSensorChanged between those two
 * calls. onBind returns null, so the service can only be started, not bound.
 */
public class MonitorTempService extends Service implements SensorEventListener {

    private static final String TAG = MonitorTempService.class.getSimpleName();

    Context context;
    /**
     * Static, so every instance and the worker thread share one handle to the app's named
     * preference file; it is assigned on the worker thread in onStartCommand, and the timer is
     * only posted after that assignment, so its unguarded reads never see null.
     */
    static SharedPreferences mPrefs;
    /**
     * Editor for mPrefs; writers commit after putting values so the timer's next read from mPrefs
     * already sees them.
     */
    static SharedPreferences.Editor mEditor;
    /**
     * Default preferences holding the pref_gen_* user settings; loaded by the worker thread before
     * startMyService posts the first tick, which reads from it without a null check.
     */
    SharedPreferences defSharedPref;

    /**
     * Kept so stopSensors can unregister this listener; stays null if startMyService never ran,
     * which stopSensors checks for.
     */
    private SensorManager mSensorManager;
    private Sensor mTemperature;

    /**
     * Null until the first notification is built; displayPersistentNoti uses that null state to
     * tell first creation from later text updates, and it is never set back to null.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyMgr;
    int mNotificationId;
    Notification noti;

    /**
     * Created together with the overlay window and then changed in place on each tick; the window
     * only picks up those changes when updateViewLayout is called with it.
     */
    WindowManager.LayoutParams winmgrLayoutParametersTI;
    /**
     * Tick counter, one per second: reset to 0 by startMyService, it sets the cadence of settings
     * reads (even ticks), temperature sampling (multiples of 5) and app killing (multiples of the
     * kill interval in seconds).
     */
    int numTime = 0;
    /**
     * Status bar height in pixels from the platform dimension resource; stays 0 when the resource
     * is not found, which makes the overlay window 0 px tall and removes every top offset.
     */
    int statusBarHeight = 0;

    /**
     * Cached pref_gen_* settings, refreshed on even ticks: prefGenTU "0" selects Celsius and any
     * other value Fahrenheit, prefGenTISB gates the status bar notification, and prefGenTIFormat
     * adds a source prefix to the overlay text.
     */
    String prefGenTU = "";
    boolean prefGenTISB = false;
    boolean prefGenTIFormat = false;
    /**
     * Startup choice read by the worker thread: whether to show the indicator when the service
     * starts without the main app, and which source index to show.
     */
    boolean prefGenStartupTI = false;
    String prefGenStartupTIType = "";

    /**
     * Overlay views; null means no overlay window is attached, and displayPersistentNoti creates,
     * updates or removes them depending on that state and on MyLibVar.monitorTempIndicator.
     */
    LinearLayout llPersistentNoti = null;
    TextView tvPersistentNoti = null;

    /**
     * Returns START_STICKY at once and leaves all setup to a worker thread; every start command
     * creates a new thread and replaces MyLibVar.threadMTS, so cancel only reaches the most recent
     * one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The worker only prepares state and calls startMyService; the ticks that startMyService
        // posts run on the thread that owns notifyTimerHandler, not on this worker.
        MyLibVar.threadMTS = new Thread(new Runnable() {
            public void run() {
                // Interruption is checked only here, once, before any work; a cancel call that
                // arrives after this point does not stop the run.
                if (Thread.currentThread().isInterrupted()) {
                    stopSelf();
                    return;
                }

                // Assigns the static prefs before anything reads them; both startup paths below
                // read or write through them.
                mPrefs = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                mEditor = mPrefs.edit();

                defSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Defaults when never set: no indicator at startup, and source index "0".
                prefGenStartupTI = defSharedPref.getBoolean("pref_gen_startup_ti", false);
                prefGenStartupTIType = defSharedPref.getString("pref_gen_startup_ti_type", "0");

                // With the main app running, the MyLibVar monitor flags are left as they are and
                // the service starts with them.
                if (MyLibVar.mainAppIsRunning) {
                    startMyService();
                } else {
                    // Without the main app, background app killing is switched off for this run,
                    // so from here stopMonitor depends only on the indicator flag.
                    MyLibVar.monitorBackgroundApps = false;
                    // With the startup indicator disabled, the worker interrupts itself through
                    // cancel and stops the service without posting any timer.
                    if (!prefGenStartupTI) {
                        cancel();
                        stopSelf();
                    } else if (prefGenStartupTI) {
                        // Presence flags come from values saved in mPrefs rather than from a
                        // probe; the timer's own probe on its first sampling tick may then clear a
                        // monitor flag whose source turns out to be absent.
                        MyLibVar.tempCPUPresent = mPrefs.getBoolean("Temp CPU Present", false);
                        MyLibVar.tempGPUPresent = mPrefs.getBoolean("Temp GPU Present", false);
                        MyLibVar.tempSensorPresent = mPrefs.getBoolean("Temp Sensor Present", false);

                        // The startup type is an index into the sources available on this device,
                        // in the order CPU, GPU, battery, ambient, all, so the same index picks a
                        // different source in each branch. Here all three are present, so "0" to
                        // "4" follow that order, and each choice also turns the indicator on. An
                        // index outside a branch's range sets no flags, and startMyService still
                        // runs with the previous values.
                        if (MyLibVar.tempCPUPresent && MyLibVar.tempGPUPresent && MyLibVar.tempSensorPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = true;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = true;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("3")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = true;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("4")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempCPUPresent && MyLibVar.tempGPUPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = true;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = true;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("3")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempCPUPresent && MyLibVar.tempSensorPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = true;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = true;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("3")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempGPUPresent && MyLibVar.tempSensorPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = true;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = true;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("3")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempCPUPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = true;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempGPUPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = true;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else if (MyLibVar.tempSensorPresent) {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("1")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = true;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            } else if (prefGenStartupTIType.equals("2")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = false;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = true;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        } else {
                            if (prefGenStartupTIType.equals("0")) {
                                MyLibVar.monitorCPU = false;
                                MyLibVar.monitorGPU = false;
                                MyLibVar.monitorBat = true;
                                MyLibVar.monitorAmb = false;
                                MyLibVar.monitorAllSysTemp = false;
                                MyLibVar.monitorTempIndicator = true;
                            }
                            startMyService();
                        }
                    }
                }
            }
        });
        // Not joined; the thread ends once startMyService returns, and the repeating work carries
        // on through the Handler.
        MyLibVar.threadMTS.start();

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // runs this setup again, and the code here never reads the intent, which may then be null.
        return Service.START_STICKY;
    }

    /**
     * Stores the reading in tenths of a degree, rounded: 23.47 becomes 235, which the timer
     * divides by 10 to show 23.5. Any event also marks the sensor present, whatever the earlier
     * flag said.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        MyLibVar.tempSensorPresent = true;
        MyLibVar.tempSensor = Math.round(event.values[0]*10);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Only sets the interrupt flag on the latest worker thread, which checks it once at the start
     * of its run; the timer loop does not look at it, so ending the loop relies on stopMonitor.
     */
    public static void cancel() {
        if(MyLibVar.threadMTS != null) MyLibVar.threadMTS.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the worker thread once prefs and startup flags are ready; resetting numTime to 0
     * makes the first tick do every periodic step, since 0 is a multiple of both 2 and 5.
     */
    protected void startMyService() {
        context = this;

        numTime = 0;

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 and above the ambient sensor is used only if the device has one; when it
            // does not, tempSensorPresent keeps whatever value it already had, such as the saved
            // value loaded by the worker.
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) { // for API 14
                MyLibVar.tempSensorPresent = true;

                mTemperature = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE); // for API 14
                // SENSOR_DELAY_NORMAL delivers readings to onSensorChanged on their own schedule;
                // the one-second timer only reads the last stored value.
                mSensorManager.registerListener(MonitorTempService.this, mTemperature, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            // Releases before API 14 lack this sensor type, so the ambient source is marked absent
            // and the next sampling tick clears monitorAmb.
            MyLibVar.tempSensorPresent = false;
        }

        // The timer rereads "Monitor Temp Indicator" from storage every other tick and overwrites
        // MyLibVar.monitorTempIndicator with it, so on a start without the main app the startup
        // choice must be committed before the first tick or that reread would restore the stored
        // value.
        if (!MyLibVar.mainAppIsRunning) {
            mEditor.putBoolean("Monitor Temp Indicator", MyLibVar.monitorTempIndicator);
            mEditor.commit();
        }

        // Zero delay, so the first tick runs as soon as the Handler's thread is free. A tick still
        // pending from an earlier start is removed, so only one timer runs.
        notifyTimerHandler.removeCallbacks(notifyTimerRunnable);
        notifyTimerHandler.postDelayed(notifyTimerRunnable, 0);
    }

    /**
     * True only when both the indicator and background app killing are off; the timer checks it at
     * the end of every tick to choose between rescheduling and shutting down.
     */
    public static boolean stopMonitor() {
        return !MyLibVar.monitorTempIndicator && !MyLibVar.monitorBackgroundApps;
    }

    /**
     * Does nothing when startMyService never created the sensor manager.
     */
    protected void stopSensors() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(MonitorTempService.this);
        }
    }

    /**
     * Created along with the service object, so it posts to the looper of the thread that
     * constructed the service; startMyService posts to it from the worker thread, and each tick
     * reposts itself.
     */
    Handler notifyTimerHandler = new Handler();
    Runnable notifyTimerRunnable = new Runnable() {
        @Override
        public void run() {

            // Even ticks, every two seconds, refresh the cached settings and the indicator switch,
            // so changes saved to the preference files take effect within two seconds.
            if (numTime % 2 == 0) {
                prefGenTU = defSharedPref.getString("pref_gen_tu", "0");
                // Defaults when unset: Celsius, status bar notification on, no source prefix.
                prefGenTISB = defSharedPref.getBoolean("pref_gen_ti_sb", true);
                prefGenTIFormat = defSharedPref.getBoolean("pref_gen_ti_format", false);

                MyLibVar.monitorTempIndicator = mPrefs.getBoolean("Monitor Temp Indicator", false);
            }

            // Temperatures are sampled only on ticks 0, 5, 10 and so on; on the ticks in between,
            // the displays reuse the last values.
            if (numTime % 5 == 0) {
                // Tolerance in degrees Celsius, used below to decide whether a raw 0 reading can
                // be real.
                float tempRes = 4.0f;
                // Sampling is skipped while the indicator is off, so presence flags and values
                // stay as last measured.
                if (MyLibVar.monitorTempIndicator) {
                    // -100001 means nothing was read; the checks below treat any value at or below
                    // -100000 as no reading, and a result of -100000 from MyLibMet as a failed
                    // path that moves the search to the next candidate.
                    long tempCPU = -100001;
                    long tempGPU = -100001;

                    try {
                        // CPU paths are tried in a fixed order, and the first that returns
                        // something other than -100000 wins; no later path is then read.
                        tempCPU = MyLibMet.getCurrentSysTemperature("/sys/devices/virtual/thermal/thermal_zone0/temp");
                        if (tempCPU == -100000) {
                           tempCPU = MyLibMet.getCurrentSysTemperature("/sys/class/thermal/thermal_zone0/temp");
                        }
                        if (tempCPU == -100000) {
                            tempCPU = MyLibMet.getCurrentSysTemperature("/proc/acpi/thermal_zone/temp");
                        }
                        if (tempCPU == -100000) {
                            // Fallback list of device-specific locations, tried in order; the loop
                            // breaks as soon as one read succeeds.
                            List<String> sysTempValues = new ArrayList<>();
                            sysTempValues.add("/sys/class/hwmon/hwmonX/temp1_input");
                            sysTempValues.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
                            sysTempValues.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
                            sysTempValues.add("/sys/class/thermal/thermal_zone1/temp");
                            sysTempValues.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
                            sysTempValues.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
                            sysTempValues.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
                            sysTempValues.add("/sys/devices/platform/tegra_tmon/temp1_input");
                            sysTempValues.add("/sys/kernel/debug/tegra_thermal/temp_tj");
                            sysTempValues.add("/sys/devices/platform/s5p-tmu/temperature");
                            sysTempValues.add("/sys/class/hwmon/hwmon0/device/temp1_input");
                            sysTempValues.add("/sys/devices/virtual/thermal/thermal_zone1/temp");
                            sysTempValues.add("/sys/devices/platform/s5p-tmu/curr_temp");
                            sysTempValues.add("/proc/acpi/thermal_zone/THRM/temperature");
                            sysTempValues.add("/proc/acpi/thermal_zone/THM0/temperature");
                            sysTempValues.add("/sys/class/hwmon/hwmon0/temp1_input");
                            sysTempValues.add("/sys/class/hwmon/hwmon1/temp1_input");
                            sysTempValues.add("/sys/devices/platform/coretemp.0/temp1_input");

                            String[] path = sysTempValues.toArray(new String[sysTempValues.size()]);
                            for (String s : path) {
                                if (tempCPU == -100000) {
                                    tempCPU = MyLibMet.getCurrentSysTemperature(s);
                                } else {
                                    break;
                                }
                            }
                        }

                        // The GPU has a single candidate path, read whether or not the CPU search
                        // succeeded.
                        tempGPU = MyLibMet.getCurrentSysTemperature("/sys/class/thermal/thermal_zone10/temp");
                    } catch(Exception ex) {
                        tempCPU = -100001;
                        tempGPU = -100001;
                    }

                    // A null receiver returns the current sticky battery broadcast without
                    // registering anything, so nothing needs unregistering later.
                    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    // The extra is in tenths of a degree Celsius: 305 gives 30.5. A missing extra
                    // yields -1, shown as -0.1 degrees.
                    MyLibVar.tempBat = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    MyLibVar.tempBatCelsius = MyLibVar.tempBat / 10f;
                    // tempSensor keeps its last value between events, so this is the latest sensor
                    // reading, or whatever tempSensor held before any event arrived.
                    MyLibVar.tempAmbCelsius = MyLibVar.tempSensor / 10f;

                    // Any real reading is above -100000, and both sentinels fall through to the
                    // absent branch.
                    if (tempCPU > -100000) {
                        // A raw 0 is treated as a dead file unless the battery itself is near 0:
                        // with tempRes 4, a battery at 30.5 degrees rejects it, while a battery at
                        // 2.0 degrees accepts it as a real 0.
                        if (tempCPU == 0 && (MyLibVar.tempBatCelsius > (0 + tempRes) || MyLibVar.tempBatCelsius < (0 - tempRes))) {
                            MyLibVar.tempCPUPresent = false;
                        } else {
                            MyLibVar.tempCPUPresent = true;
                            MyLibVar.tempCPUCelsius = 0.0f;
                            // Values from -100 to 100 are taken as whole degrees, larger
                            // magnitudes as thousandths. tempCPU is a long, so the division is
                            // integral: 45678 gives 45, stored as 45.0.
                            if (tempCPU <= 100 && tempCPU >= -100) {
                                MyLibVar.tempCPUCelsius = tempCPU;
                            } else {
                                MyLibVar.tempCPUCelsius = tempCPU / 1000;
                            }
                        }
                    } else {
                        MyLibVar.tempCPUPresent = false;
                    }

                    // Same presence and scaling rules as for the CPU: 0 is rejected unless the
                    // battery is within 4 degrees of 0, and 52000 becomes 52.0.
                    if (tempGPU > -100000) {
                        if (tempGPU == 0 && (MyLibVar.tempBatCelsius > (0 + tempRes) || MyLibVar.tempBatCelsius < (0 - tempRes))) {
                            MyLibVar.tempGPUPresent = false;
                        } else {
                            MyLibVar.tempGPUPresent = true;
                            MyLibVar.tempGPUCelsius = 0.0f;
                            if (tempGPU <= 100 && tempGPU >= -100) {
                                MyLibVar.tempGPUCelsius = tempGPU;
                            } else {
                                MyLibVar.tempGPUCelsius = tempGPU / 1000;
                            }
                        }
                    } else {
                        MyLibVar.tempGPUPresent = false;
                    }

                    // A monitor flag whose source was found absent is cleared, so the overlay text
                    // falls through to the next selected source; with none selected, the overlay
                    // keeps its previous text.
                    if (!MyLibVar.tempCPUPresent && MyLibVar.monitorCPU) MyLibVar.monitorCPU = false;
                    if (!MyLibVar.tempGPUPresent && MyLibVar.monitorGPU) MyLibVar.monitorGPU = false;
                    if (!MyLibVar.tempSensorPresent && MyLibVar.monitorAmb) MyLibVar.monitorAmb = false;
                }
            }

            // Position, status bar allowance and color are reread from mPrefs on every tick while
            // the indicator is on.
            if (MyLibVar.monitorTempIndicator) {
                String prefTIPos = mPrefs.getString("Temp Indicator Position", null);
                String prefTISBAllow = mPrefs.getString("Temp Indicator SB Allowance", null);
                String prefTICol = mPrefs.getString("Temp Indicator Color", null);
                // When none of the three is stored yet, the defaults top centre, with allowance
                // and white are written back so later reads find them, and the layout-changed flag
                // is cleared.
                if (prefTIPos == null &&
                        prefTISBAllow == null &&
                        prefTICol == null) {
                    MyLibVar.winmgrLayoutParamsChanged = false;
                    MyLibVar.monitorTempIndicatorPos = "0";
                    MyLibVar.monitorTempIndicatorSBAllowance = "1";
                    MyLibVar.monitorTempIndicatorCol = "0";

                    mEditor.putString("Temp Indicator Position", "0");
                    mEditor.putString("Temp Indicator SB Allowance", "1");
                    mEditor.putString("Temp Indicator Color", "0");
                    mEditor.commit();
                } else {
                    MyLibVar.monitorTempIndicatorPos = mPrefs.getString("Temp Indicator Position", "0");
                    MyLibVar.monitorTempIndicatorSBAllowance = mPrefs.getString("Temp Indicator SB Allowance", "1");
                    MyLibVar.monitorTempIndicatorCol = mPrefs.getString("Temp Indicator Color", "0");
                }

                // Called on every tick, not just sampling ticks, so setting changes reach the
                // displays within a second.
                displayPersistentNoti(numTime);
            } else {
                // With the indicator off, the same call removes the overlay and takes the service
                // out of the foreground.
                if (!MyLibVar.monitorTempIndicator) {
                    displayPersistentNoti(numTime);
                }
            }

            // App killing runs on its own interval, whether or not the indicator is on.
            if (MyLibVar.monitorBackgroundApps) {
                // Interval in minutes, taken from the stored string when present and otherwise
                // from the default constant, then turned into seconds to compare with the tick
                // counter.
                float intAKAT = MyLibVar.AUTOKILLAPPSTIMEINT;
                String prefAKATInt = mPrefs.getString("Auto Kill Apps Time Int", null);
                if (prefAKATInt != null) intAKAT = Float.valueOf(prefAKATInt);
                intAKAT = intAKAT * 60;
                // Fires when the tick count is a whole multiple of the interval in seconds,
                // skipping tick 0: a stored "2" gives 120, so kills run at ticks 120, 240 and so
                // on, and "0.5" gives 30. A stored "0" makes the remainder NaN, so killing never
                // fires.
                if (numTime % intAKAT == 0&& numTime != 0) { // run every intAKAT seconds
                    String prefMBAData = mPrefs.getString("Monitor Background Apps Data", null);
                    if (prefMBAData != null) {
                        // Entries are separated by ';', and each one is passed to MyLibMet as is;
                        // empty pieces from leading, trailing or doubled separators are skipped.
                        String[] parts = prefMBAData.split(";");
                        for (String part : parts) {
                            if (!part.equals("")) {
                                if (MyLibMet.checkAppProcessRunning(MyApplication.getContext(), part)) {
                                    MyLibMet.killAppProcessRunning(MyApplication.getContext(), part);
                                }
                            }
                        }
                    } else {
                        // With no stored list, app killing is switched off, which lets stopMonitor
                        // end the service if the indicator is off too.
                        MyLibVar.monitorBackgroundApps = false;
                    }
                }
            }

            // Stopping unregisters the sensor, interrupts the worker and stops the service, and
            // the runnable is not reposted, which ends the loop.
            if (stopMonitor()) {
                stopSensors();
                cancel();
                stopSelf();
            } else {
                numTime++;
                notifyTimerHandler.postDelayed(this, 1000); // look again after 1 sec
            }
        }
    };

    // [START] Persistent Notifications
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String noti_channel_id, String noti_channel_name, String noti_channel_description) {
        // The channel uses IMPORTANCE_LOW with lights and vibration off, so the ongoing
        // notification updates quietly; it must exist before a Builder on Android 8 or later is
        // given its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(noti_channel_id, noti_channel_name, importance);
            channel.setDescription(noti_channel_description);
            channel.enableLights(false);
            channel.enableVibration(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Updates two separate displays from the current MyLibVar values: the foreground notification,
     * shown while the indicator and prefGenTISB are both on, and the overlay window, shown while
     * the indicator is on. Each display has create, update and remove branches, chosen by whether
     * its object already exists.
     */
    protected void displayPersistentNoti(int numTime) {
        String sourcePrefix = "";

        // Tapping the notification opens MainActivity in a new task, clears activities above an
        // existing instance, and leaves no history entry.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each tick get the same pending intent
        // back, refreshed with this intent's data, rather than a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // First pass: builds the notification with the placeholder text "-", since this branch
        // shows no temperatures, and puts the service in the foreground; the next tick takes the
        // update branch.
        if (MyLibVar.monitorTempIndicator && prefGenTISB && mBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(getString(R.string.noti_channel_id), getString(R.string.noti_channel_name),
                        getString(R.string.noti_channel_description));
                mBuilder = new NotificationCompat.Builder(this, getString(R.string.noti_channel_id));
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
            mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1, so every later startForeground call replaces this same notification
            // instead of adding another.
            mNotificationId = 1;

            mBuilder.setSmallIcon(R.drawable.ic_indicator_white)
                    .setContentTitle("Temperature Monitor")
                    .setContentText("-")
                    .setContentIntent(resultPendingIntent);

            noti = mBuilder.build();
            // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being cleared or
            // swiped away while it is shown.
            noti.flags |= Notification.FLAG_NO_CLEAR;
            noti.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(mNotificationId, noti);
        } else if (MyLibVar.monitorTempIndicator && prefGenTISB && mBuilder != null) {
            // Every source is formatted with one decimal in both units, and the Fahrenheit values
            // are stored back into MyLibVar; String.format uses the default locale, so some
            // locales show 45,0 instead of 45.0.
            String tempCPUC = String.format("%.1f", MyLibVar.tempCPUCelsius);
            MyLibVar.tempCPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit", MyLibVar.tempCPUCelsius);
            String tempCPUF = String.format("%.1f", MyLibVar.tempCPUFahren);
            String tempGPUC = String.format("%.1f", MyLibVar.tempGPUCelsius);
            MyLibVar.tempGPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit", MyLibVar.tempGPUCelsius);
            String tempGPUF = String.format("%.1f", MyLibVar.tempGPUFahren);
            String tempBattC = String.format("%.1f", MyLibVar.tempBatCelsius);
            MyLibVar.tempBatFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit", MyLibVar.tempBatCelsius);
            String tempBattF = String.format("%.1f", MyLibVar.tempBatFahren);
            String tempAmbC = String.format("%.1f", MyLibVar.tempAmbCelsius);
            MyLibVar.tempAmbFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit", MyLibVar.tempAmbCelsius);
            String tempAmbF = String.format("%.1f", MyLibVar.tempAmbFahren);
            String summary;
            // CPU, GPU and ambient appear only when present, while the battery always does, all
            // joined by ", "; with only CPU and battery present the text is "CPU: 45.0℃, Battery:
            // 30.5℃".
            if (prefGenTU.equals("0")) {
                if (MyLibVar.tempCPUPresent)
                    summary = "CPU: " + tempCPUC + "\u2103";
                else
                    summary = "";

                if (MyLibVar.tempGPUPresent)
                    if (!summary.equals(""))
                        summary += ", GPU: " + tempGPUC + "\u2103";
                    else
                        summary = "GPU: " + tempGPUC + "\u2103";

                if (!summary.equals(""))
                    summary += ", Battery: " + tempBattC + "\u2103";
                else
                    summary = "Battery: " + tempBattC + "\u2103";

                if (MyLibVar.tempSensorPresent)
                    if (!summary.equals(""))
                        summary += ", Ambient: " + tempAmbC + "\u2103";
                    else
                        summary = "Ambient: " + tempAmbC + "\u2103";
            } else {
                if (MyLibVar.tempCPUPresent)
                    summary = "CPU: " + tempCPUF + "\u2109";
                else
                    summary = "";

                if (MyLibVar.tempGPUPresent)
                    if (!summary.equals(""))
                        summary += ", GPU: " + tempGPUF + "\u2109";
                    else
                        summary = "GPU: " + tempGPUF + "\u2109";

                if (!summary.equals(""))
                    summary += ", Battery: " + tempBattF + "\u2109";
                else
                    summary = "Battery: " + tempBattF + "\u2109";

                if (MyLibVar.tempSensorPresent)
                    if (!summary.equals(""))
                        summary += ", Ambient: " + tempAmbF + "\u2109";
                    else
                        summary = "Ambient: " + tempAmbF + "\u2109";
            }

            // Swaps in the new text and refreshes the foreground notification under the same id.
            mBuilder.setContentTitle("Temperature Monitor").setContentText(summary)
                    .setSmallIcon(R.drawable.ic_indicator_white);
            noti = mBuilder.build();
            noti.flags |= Notification.FLAG_NO_CLEAR;
            noti.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(mNotificationId, noti);
        } else if ((!MyLibVar.monitorTempIndicator || !prefGenTISB) && mNotifyMgr != null && mBuilder != null) {
            stopForeground(true);
        }
        // [END]

        // [START] Alternative way to display persistent notification
        sourcePrefix = "";
        // The prefix names the single selected source, checked in the same order as the text
        // selection below, CPU first; with all sources selected the text carries its own label and
        // the prefix is not used.
        if (prefGenTIFormat) {
            if (MyLibVar.monitorCPU)
                sourcePrefix = "CPU: ";
            else if (MyLibVar.monitorGPU)
                sourcePrefix = "GPU: ";
            else if (MyLibVar.monitorBat)
                sourcePrefix = "Bat: ";
            else if (MyLibVar.monitorAmb)
                sourcePrefix = "Amb: ";
        } else {
            sourcePrefix = "";
        }

        // Creation branch: measures the status bar, builds the window parameters, the views, the
        // color and the text, then adds the window once; later ticks take the update branch.
        if (MyLibVar.monitorTempIndicator && llPersistentNoti == null) {
            // The platform's status_bar_height dimension; an id of 0 means it was not found, and
            // statusBarHeight keeps its previous value.
            int statusBarResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarResourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusBarResourceId);
            }

            // Android 8 and later require TYPE_APPLICATION_OVERLAY for windows over other apps,
            // while earlier releases use TYPE_SYSTEM_ERROR. In both, the window is as tall as the
            // status bar, never takes focus, and is laid out against the whole screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                winmgrLayoutParametersTI = new WindowManager.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        statusBarHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // for API level 26 (Oreo 8.0)
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            } else {
                winmgrLayoutParametersTI = new WindowManager.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        statusBarHeight,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
            }

            // Null or unknown position codes fall back to top centre at y 0, without the status
            // bar allowance that code "0" can add.
            if (MyLibVar.monitorTempIndicatorPos == null) {
                winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                winmgrLayoutParametersTI.y = 0;
            } else {
                // Allowance "0" keeps the overlay at the very top; any other value moves it down
                // by one status bar height, below the bar.
                if (MyLibVar.monitorTempIndicatorPos.equals("0")) { // top, center
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    if (MyLibVar.monitorTempIndicatorSBAllowance.equals("0"))
                        winmgrLayoutParametersTI.y = 0;
                    else
                        winmgrLayoutParametersTI.y = statusBarHeight;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("1")) { // top, left
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.LEFT;

                    // Every branch here, the zero check included, ends with y equal to
                    // statusBarHeight, so the top-left overlay always sits one status bar height
                    // down.
                    if ((statusBarHeight > MyLibMet.convertDpToPixel(25)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight > MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight == MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else {
                        if (statusBarHeight == 0)
                            winmgrLayoutParametersTI.y = 0;
                        else
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    }
                    // Inset from the left edge by a third of the bar height: a 72 px bar gives 24
                    // px.
                    winmgrLayoutParametersTI.x = statusBarHeight / 3;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("2")) { // top, right
                    // The vertical offset matches top left, but x keeps the LayoutParams default
                    // of 0, so the overlay touches the right edge.
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.RIGHT;

                    if ((statusBarHeight > MyLibMet.convertDpToPixel(25)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight > MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight == MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else {
                        if (statusBarHeight == 0)
                            winmgrLayoutParametersTI.y = 0;
                        else
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    }
                } else if (MyLibVar.monitorTempIndicatorPos.equals("3")) { // bottom, center
                    // Bottom positions ignore the status bar allowance and sit on the bottom edge
                    // of the screen.
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    winmgrLayoutParametersTI.y = 0;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("4")) { // bottom, left
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    winmgrLayoutParametersTI.y = 0;
                    winmgrLayoutParametersTI.x = statusBarHeight / 3;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("5")) { // bottom, right
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    winmgrLayoutParametersTI.y = 0;
                } else { // top, center
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    winmgrLayoutParametersTI.y = 0;
                }
            }

            // Transparent container sized to its text, holding the single TextView that the update
            // branch later changes in place.
            llPersistentNoti = new LinearLayout(this);
            llPersistentNoti.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            llPersistentNoti.setLayoutParams(paramsLL);

            tvPersistentNoti = new TextView(this);
            ViewGroup.LayoutParams paramsTV = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tvPersistentNoti.setLayoutParams(paramsTV);
            // Color codes "0" to "5" map to white, black, gray, blue, green and red; null or
            // unknown codes use white.
            if (MyLibVar.monitorTempIndicatorCol == null) {
                tvPersistentNoti.setTextColor(Color.WHITE);
            } else {
                if (MyLibVar.monitorTempIndicatorCol.equals("0")) {
                    tvPersistentNoti.setTextColor(Color.WHITE);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("1")) {
                    tvPersistentNoti.setTextColor(Color.BLACK);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("2")) {
                    tvPersistentNoti.setTextColor(Color.GRAY);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("3")) {
                    tvPersistentNoti.setTextColor(Color.BLUE);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("4")) {
                    tvPersistentNoti.setTextColor(Color.GREEN);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("5")) {
                    tvPersistentNoti.setTextColor(Color.RED);
                } else {
                    tvPersistentNoti.setTextColor(Color.WHITE);
                }
            }
            tvPersistentNoti.setGravity(Gravity.CENTER);
            // Unit "0" shows Celsius, anything else Fahrenheit. With all sources selected, the
            // label names the highest value, ties going to the first of CPU, GPU, battery and
            // ambient, and absent sources still take part with their last stored values: CPU 45.0,
            // GPU 0, battery 30.5 and ambient 0 give "CPU: 45.0°C". Otherwise only the first set
            // flag among CPU, GPU, battery and ambient is shown.
            if (prefGenTU.equals("0")) {
                if (MyLibVar.monitorAllSysTemp) {
                    float allSysMax = MyLibVar.tempCPUCelsius;
                    allSysMax = Math.max(allSysMax, MyLibVar.tempGPUCelsius);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempBatCelsius);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempAmbCelsius);

                    if (MyLibVar.tempCPUCelsius == allSysMax) {
                        tvPersistentNoti.setText("CPU: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempGPUCelsius == allSysMax) {
                        tvPersistentNoti.setText("GPU: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempBatCelsius == allSysMax) {
                        tvPersistentNoti.setText("Bat: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempAmbCelsius == allSysMax) {
                        tvPersistentNoti.setText("Amb: " + String.format("%.1f", allSysMax) + "°C");
                    }
                } else if (MyLibVar.monitorCPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempCPUCelsius) + "°C");
                } else if (MyLibVar.monitorGPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempGPUCelsius) + "°C");
                } else if (MyLibVar.monitorBat) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempBatCelsius) + "°C");
                } else if (MyLibVar.monitorAmb) {
                    tvPersistentNoti.setText(sourcePrefix+ String.format("%.1f", MyLibVar.tempAmbCelsius) + "°C");
                }
            } else {
                // All four values are converted before the choice, so the all-sources maximum
                // compares Fahrenheit values and MyLibVar holds fresh Fahrenheit copies.
                MyLibVar.tempCPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempCPUCelsius);

                MyLibVar.tempGPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempGPUCelsius);

                MyLibVar.tempBatFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempBatCelsius);

                MyLibVar.tempAmbFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempAmbCelsius);

                if (MyLibVar.monitorAllSysTemp) {
                    float allSysMax = MyLibVar.tempCPUFahren;
                    allSysMax = Math.max(allSysMax, MyLibVar.tempGPUFahren);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempBatFahren);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempAmbFahren);

                    if (MyLibVar.tempCPUFahren == allSysMax) {
                        tvPersistentNoti.setText("CPU: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempGPUFahren == allSysMax) {
                        tvPersistentNoti.setText("GPU: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempBatFahren == allSysMax) {
                        tvPersistentNoti.setText("Bat: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempAmbFahren == allSysMax) {
                        tvPersistentNoti.setText("Amb: " + String.format("%.1f", allSysMax) + "°F");
                    }
                } else if (MyLibVar.monitorCPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempCPUFahren) + "°F");
                } else if (MyLibVar.monitorGPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempGPUFahren) + "°F");
                } else if (MyLibVar.monitorBat) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempBatFahren) + "°F");
                } else if (MyLibVar.monitorAmb) {
                    tvPersistentNoti.setText(sourcePrefix+ String.format("%.1f", MyLibVar.tempAmbFahren) + "°F");
                }
            }

            llPersistentNoti.addView(tvPersistentNoti);

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // The window is added only here; after that, the same view is updated in place until
            // the indicator turns off and the view is removed.
            windowManager.addView(llPersistentNoti, winmgrLayoutParametersTI);
        } else if (MyLibVar.monitorTempIndicator && llPersistentNoti != null) {
            if (MyLibVar.monitorTempIndicatorPos == null) {
                winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                winmgrLayoutParametersTI.y = 0;
            } else {
                if (MyLibVar.monitorTempIndicatorPos.equals("0")) { // top, center
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    if (MyLibVar.monitorTempIndicatorSBAllowance.equals("0"))
                        winmgrLayoutParametersTI.y = 0;
                    else
                        winmgrLayoutParametersTI.y = statusBarHeight;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("1")) { // top, left
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.LEFT;

                    if ((statusBarHeight > MyLibMet.convertDpToPixel(25)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight > MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight == MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else {
                        if (statusBarHeight == 0)
                            winmgrLayoutParametersTI.y = 0;
                        else
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    }
                    winmgrLayoutParametersTI.x = statusBarHeight / 3;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("2")) { // top, right
                    // x is not reset here, so an inset left over from a left position stays, and
                    // with right gravity it then offsets from the right edge.
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.RIGHT;

                    if ((statusBarHeight > MyLibMet.convertDpToPixel(25)) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight > MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    } else if ((statusBarHeight == MyLibMet.convertDpToPixel(24)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        winmgrLayoutParametersTI.y = statusBarHeight;
                    } else {
                        if (statusBarHeight == 0)
                            winmgrLayoutParametersTI.y = 0;
                        else
                            winmgrLayoutParametersTI.y = statusBarHeight;
                    }
                } else if (MyLibVar.monitorTempIndicatorPos.equals("3")) { // bottom, center
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    winmgrLayoutParametersTI.y = 0;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("4")) { // bottom, left
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    winmgrLayoutParametersTI.y = 0;
                    winmgrLayoutParametersTI.x = statusBarHeight / 3;
                } else if (MyLibVar.monitorTempIndicatorPos.equals("5")) { // bottom, right
                    winmgrLayoutParametersTI.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    winmgrLayoutParametersTI.y = 0;
                } else { // top, center
                    winmgrLayoutParametersTI.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    winmgrLayoutParametersTI.y = 0;
                }
            }

            if (MyLibVar.monitorTempIndicatorCol == null) {
                tvPersistentNoti.setTextColor(Color.WHITE);
            } else {
                if (MyLibVar.monitorTempIndicatorCol.equals("0")) {
                    tvPersistentNoti.setTextColor(Color.WHITE);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("1")) {
                    tvPersistentNoti.setTextColor(Color.BLACK);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("2")) {
                    tvPersistentNoti.setTextColor(Color.GRAY);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("3")) {
                    tvPersistentNoti.setTextColor(Color.BLUE);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("4")) {
                    tvPersistentNoti.setTextColor(Color.GREEN);
                } else if (MyLibVar.monitorTempIndicatorCol.equals("5")) {
                    tvPersistentNoti.setTextColor(Color.RED);
                } else {
                    tvPersistentNoti.setTextColor(Color.WHITE);
                }
            }

            if (prefGenTU.equals("0")) {
                if (MyLibVar.monitorAllSysTemp) {
                    float allSysMax = MyLibVar.tempCPUCelsius;
                    allSysMax = Math.max(allSysMax, MyLibVar.tempGPUCelsius);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempBatCelsius);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempAmbCelsius);

                    if (MyLibVar.tempCPUCelsius == allSysMax) {
                        tvPersistentNoti.setText("CPU: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempGPUCelsius == allSysMax) {
                        tvPersistentNoti.setText("GPU: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempBatCelsius == allSysMax) {
                        tvPersistentNoti.setText("Bat: " + String.format("%.1f", allSysMax) + "°C");
                    } else if (MyLibVar.tempAmbCelsius == allSysMax) {
                        tvPersistentNoti.setText("Amb: " + String.format("%.1f", allSysMax) + "°C");
                    }
                } else if (MyLibVar.monitorCPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempCPUCelsius) + "°C");
                } else if (MyLibVar.monitorGPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempGPUCelsius) + "°C");
                } else if (MyLibVar.monitorBat) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempBatCelsius) + "°C");
                } else if (MyLibVar.monitorAmb) {
                    tvPersistentNoti.setText(sourcePrefix+ String.format("%.1f", MyLibVar.tempAmbCelsius) + "°C");
                }
            } else {
                MyLibVar.tempCPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempCPUCelsius);

                MyLibVar.tempGPUFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempGPUCelsius);

                MyLibVar.tempBatFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempBatCelsius);

                MyLibVar.tempAmbFahren = (float) MyLibMet.convertTemperatureUnit("fahrenheit",
                        MyLibVar.tempAmbCelsius);

                if (MyLibVar.monitorAllSysTemp) {
                    float allSysMax = MyLibVar.tempCPUFahren;
                    allSysMax = Math.max(allSysMax, MyLibVar.tempGPUFahren);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempBatFahren);
                    allSysMax = Math.max(allSysMax, MyLibVar.tempAmbFahren);

                    if (MyLibVar.tempCPUFahren == allSysMax) {
                        tvPersistentNoti.setText("CPU: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempGPUFahren == allSysMax) {
                        tvPersistentNoti.setText("GPU: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempBatFahren == allSysMax) {
                        tvPersistentNoti.setText("Bat: " + String.format("%.1f", allSysMax) + "°F");
                    } else if (MyLibVar.tempAmbFahren == allSysMax) {
                        tvPersistentNoti.setText("Amb: " + String.format("%.1f", allSysMax) + "°F");
                    }
                } else if (MyLibVar.monitorCPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempCPUFahren) + "°F");
                } else if (MyLibVar.monitorGPU) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempGPUFahren) + "°F");
                } else if (MyLibVar.monitorBat) {
                    tvPersistentNoti.setText(sourcePrefix + String.format("%.1f", MyLibVar.tempBatFahren) + "°F");
                } else if (MyLibVar.monitorAmb) {
                    tvPersistentNoti.setText(sourcePrefix+ String.format("%.1f", MyLibVar.tempAmbFahren) + "°F");
                }
            }

            // This class only ever clears MyLibVar.winmgrLayoutParamsChanged, so the recomputed
            // position is applied only once that flag has been set true; clearing it afterwards
            // makes the relayout happen once per change.
            if (MyLibVar.winmgrLayoutParamsChanged) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(llPersistentNoti, winmgrLayoutParametersTI);
                MyLibVar.winmgrLayoutParamsChanged = false;
            }
        } else if (!MyLibVar.monitorTempIndicator && llPersistentNoti != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(llPersistentNoti);
            llPersistentNoti = null;
        }
        // [END] Alternative way to display persistent notification
    }

    /**
     * Renders two centred lines into a bitmap: mainText at 55 px with its baseline at y 50, and
     * subText at 40 px with its baseline at y 90, the bitmap's bottom edge.
     */
    private Bitmap createBitmapFromString(String mainText, String subText) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(55);  // font-size
        paint.setTextAlign(Paint.Align.CENTER);

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setTextSize(40); // sub-font-size
        paint2.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        paint.getTextBounds(mainText, 0, mainText.length(), bounds);

        Rect bounds2 = new Rect();
        paint2.getTextBounds(subText, 0, subText.length(), bounds2);

        // Width follows the wider of the two measured texts.
        int maxWidth = bounds.width() > bounds2.width() ? bounds.width() : bounds2.width();

        // The bitmap is maxWidth plus 10 px wide and a fixed 90 px tall; a 100 px main text and an
        // 80 px subtext give 110 by 90.
        Bitmap b = Bitmap.createBitmap(maxWidth + 10, 90, Bitmap.Config.ARGB_8888); // width + padding
        Canvas c = new Canvas(b);

        // The main text is centred in the padded width, 5 px right of the unpadded centre: x is 55
        // for a maxWidth of 100.
        int x = (maxWidth / 2)+5;
        c.drawText(mainText, x, 55 - 5, paint);

        int x2 = maxWidth / 2;
        // The subtext centres on the unpadded midpoint, 5 px left of the main line's centre: x is
        // 50 for a maxWidth of 100.
        c.drawText(subText, x2, 90, paint2);

        return b;
    }
    // [END] Persistent Notifications
}
