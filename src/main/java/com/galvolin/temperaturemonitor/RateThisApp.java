package com.galvolin.temperaturemonitor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

public class RateThisApp
{
    /**
     * Set DEBUG to true to get debug logging
     */
    public static final boolean DEBUG = false;

    /**
     * Application package name
     */
    private static final String APP_PKGNAME = "com.galvolin.temperaturemonitor";

    /**
     * App Title
     */
    private static final String APP_TITLE = "Temperature Monitor";

    /**
     * Initial period in days. You can not prompt the user until this period has passed since install.
     */
    public static final int INSTALL_DAYS = 4;

    /**
     * Number of launches after which the user may be prompted.
     */
    public static final int LAUNCH_TIMES = 8;

    /**
     * Preference Name
     */
    private static final String PREF_NAME = "com.galvolin.temperaturemonitor"+ ".ratethisapp";

    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";

    /**
     * Opt out
     */
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static final String TAG = "RateThisApp";

    private static Date mInstallDate = new Date();

    private static int mLaunchTimes = 0;

    private static boolean mOptOut = false;

    /**
     * Call this API when the launcher activity is launched.<br>
     * It is better to call this API in onStart() of the launcher activity.
     */
    public static void onStart(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        //If it is the first launch, save the date in shared preference.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L)
        {
            Date now = new Date();
            editor.putLong(KEY_INSTALL_DATE, now.getTime());
            log("First install: " + now.toString());
        }

        //Increment launch times
        int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        launchTimes++;
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        log("Launch times; " + launchTimes);

        editor.commit();

        mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
        mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = pref.getBoolean(KEY_OPT_OUT, false);

        printStatus(context);

        showRateDialogIfNeeded(context);
    }

    /**
     * If the condition is satisfied, show Rate Dialog
     *
     * @param context
     */
    public static void showRateDialogIfNeeded(Context context)
    {
        if (shouldShowRateDialog())
        {
            showRateDialog(context);
        }
    }

    /**
     * Check whether this needs to be opened or not
     *
     * @return - Whether you like to open the rate dialog or not
     */
    private static boolean shouldShowRateDialog()
    {
        if (mOptOut)
        {
            return false;
        }
        else
        {
            if (mLaunchTimes >= LAUNCH_TIMES)
            {
                return true;
            }

            long threshold = INSTALL_DAYS * 24 * 60 * 60 * 1000L;    //msec
            if (new Date().getTime() - mInstallDate.getTime() >= threshold)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Show the rate dialog
     *
     * @param context - new AlertDialog.Builder(context); is required
     */
    public static void showRateDialog(final Context context)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle("Rate " + APP_TITLE);

        dialog.setMessage("If you enjoy using " + APP_TITLE + ", please help support this app by giving us 5 stars at Google Play store.\n\n" +
                "Your kind support is greatly needed to help us maintain this app and keep it 100% free.\n\nThank you!");

        dialog.setPositiveButton("Rate now",
            new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent;

                    //open the Play Store app if installed, else the Play Store web page
                    if(!isPackageInstalled(context,"com.google.market") &&
                            !isPackageInstalled(context,"com.android.vending"))
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PKGNAME));
                    }
                    else
                    {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PKGNAME));
                    }

                    context.startActivity(intent);
                    setOptOut(context, true);
                }
            });

        dialog.setNeutralButton("Remind later",
            new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    clearSharedPreferences(context);
                }
            });

        dialog.setNegativeButton("No, thanks",
            new DialogInterface.OnClickListener()
            {
                @Override public void onClick(DialogInterface dialog, int which)
                {
                    setOptOut(context, true);
                }
            });


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                clearSharedPreferences(context);
            }
        });

        dialog.create().show();
    }

    private static void clearSharedPreferences(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_INSTALL_DATE);
        editor.remove(KEY_LAUNCH_TIMES);
        editor.commit();
    }

    private static void setOptOut(Context context, boolean optOut)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.commit();
    }

    private static void printStatus(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        log("*** RateThisApp Status ***");
        log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
        log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
        log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
    }

    private static void log(String message)
    {
        if (DEBUG)
        {
            Log.d(TAG, message);
        }
    }

    //check if this app package is installed in the users instrument
    protected static boolean isPackageInstalled(Context mcontext, String packagename)
    {
        try
        {
            mcontext.getApplicationContext().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
