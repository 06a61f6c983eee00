/*
 * Counts app launches and records a start time in its own private preferences file, then offers a
 * share dialog once either threshold is met, unless the user has opted out. onStart must run on
 * each launch before any check: it updates the stored counters and loads them into the static
 * fields that shouldShowShareDialog reads. Sharing or declining opts out for good, while "Remind
 * later" or cancelling clears the counters so both thresholds restart from the next launch.
 */
package com.galvolin.temperaturemonitor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

/**
 * Asks the user to share the app once it has been launched often enough
 * or enough days have passed since the first install.
 */
public class ShareThisApp
{

    private static final String PREF_NAME = "com.galvolin.temperaturemonitor.sharethisapp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String APP_TITLE = "Temperature Monitor";
    private static final String APP_PKGNAME = "com.galvolin.temperaturemonitor";

    /**
     * These static fields are filled by onStart. Before it runs, they hold zero launches and the
     * time of class loading, so the check returns false.
     */
    private static Date mInstallDate = new Date();
    private static int mLaunchTimes = 0;
    private static boolean mOptOut = false;

    /**
     * With DEBUG false, log() writes nothing.
     */
    public static final boolean DEBUG = false;

    private static final String TAG = "ShareThisApp";
	
    // Minimum required launch times
    public static final int LAUNCH_TIMES = 20;

    // Minimum required days
    public static final int INSTALL_DAYS = 10;

    public static void onStart( Context context )
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Get install date
        long lastDateMillis = pref.getLong( KEY_INSTALL_DATE, 0 );
        // A zero or missing date means a first run, or counters cleared by "Remind later" or
        // cancel. The current time then becomes the new start.
        if ( lastDateMillis == 0 )
        {
            Date nowDate = new Date();

            editor.putLong( KEY_INSTALL_DATE, nowDate.getTime() );
            log( "First install: " + nowDate.toString() );

        }

        // Get launch times
        int launchTimes = pref.getInt( KEY_LAUNCH_TIMES, 0 );

        // For example, a stored 19 becomes 20, which meets LAUNCH_TIMES on this same launch.
        launchTimes++;

        editor.putInt(KEY_LAUNCH_TIMES, launchTimes );
        log( "Launch times; " + launchTimes );


        // commit writes synchronously, so the reads just below see the new values.
        editor.commit();

        // The install date is read back from the store, so it stays at the first launch rather
        // than moving to now.
        mInstallDate = new Date( pref.getLong( KEY_INSTALL_DATE, 0 ) );
        mLaunchTimes = pref.getInt( KEY_LAUNCH_TIMES, 0 );
        mOptOut = pref.getBoolean( KEY_OPT_OUT, false );

        printStatus( context );

        showShareDialogIfNeeded( context );

    }

    public static void showShareDialogIfNeeded( final Context context )
    {

    	if( shouldShowShareDialog() )
        	showShareDialog( context );

    }

    private static boolean shouldShowShareDialog()
    {

        // An opt-out outranks both thresholds.
        if ( mOptOut )
            return false;

        else
        {

            if ( mLaunchTimes >= LAUNCH_TIMES )
                return true;

            // 10 * 24 * 60 * 60 gives 864000, which still fits in an int; multiplying by 1000L
            // makes the result a long of 864000000 ms.
            long threshold = INSTALL_DAYS * 24 * 60 * 60 * 1000L;    // msec

            // The threshold counts as reached at exactly ten days after the stored start time.
            if ( new Date().getTime() - mInstallDate.getTime() >= threshold )
                return true;
            else
                return false;
        }
    }

    public static void showShareDialog( final Context context )
    {

    	AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( "Share " + APP_TITLE );
        builder.setMessage( "Thank you for using " + APP_TITLE + ". To help us maintain this app and keep it 100% free, please help share this app with your friends on Facebook, Twitter, etc.\n\nThanks for your kind support!" );

        builder.setPositiveButton( "Share now", new DialogInterface.OnClickListener()
                {

            @Override
            public void onClick( DialogInterface dialog, int which ) 
            {
                Intent intent = new Intent( Intent.ACTION_SEND );

                intent.setType( "text/plain" );
                intent.putExtra(Intent.EXTRA_TEXT, "Great mobile app, try it!" + "\n(" + APP_TITLE + ", https://play.google.com/store/apps/details?id=" + APP_PKGNAME + ")" );

                context.startActivity( Intent.createChooser( intent, "Share " + APP_TITLE ) );

                // The opt-out is set as soon as the chooser opens, so the dialog does not come
                // back whether or not a share is completed.
                setOptOut( context, true );

            }
            } );

        builder.setNeutralButton( "Remind later", new DialogInterface.OnClickListener()
                {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
            	// Removes the date and the count but keeps the opt-out, so the next onStart
            	// restarts both thresholds.
            	clearSharedPreferences( context );

            }
            } );

        builder.setNegativeButton( "No, thanks", new DialogInterface.OnClickListener()
                {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                setOptOut( context, true );

            }
            } );

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel( DialogInterface dialog )
            {
            	// Dismissing with back or a tap outside the dialog counts the same as "Remind
            	// later".
            	clearSharedPreferences( context );

            }
            } );

        AlertDialog dlg = builder.create();
        dlg.show();

    }

    private static void clearSharedPreferences( Context context )
    {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();

        editor.remove( KEY_INSTALL_DATE );
        editor.remove( KEY_LAUNCH_TIMES );

        editor.commit();
    }

    private static void setOptOut( Context context, boolean optOut )
    {
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean( KEY_OPT_OUT, optOut );
        editor.commit();

    }

    private static void printStatus( Context context )
    {
        // Reads straight from the store rather than from the static fields; the output appears
        // only when DEBUG is true.
        SharedPreferences pref = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );

        log("*** ShareThisApp Status ***");
        log("Install Date: " + new Date( pref.getLong( KEY_INSTALL_DATE, 0 ) ) );
        log("Launch Times: " + pref.getInt( KEY_LAUNCH_TIMES, 0 ) );
        log("Opt out: " + pref.getBoolean( KEY_OPT_OUT, false ) );

    }

    private static void log( String message )
    {
        if (DEBUG)
            Log.d(TAG, message);
        
    }
}
