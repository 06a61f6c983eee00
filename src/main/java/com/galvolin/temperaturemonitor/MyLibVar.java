/*
 * Holds the app's shared state as static fields: preference handles, temperature readings and
 * sensor-presence flags, monitoring switches, task and thread handles, and fixed option and help
 * texts that screens show. No field is private or behind an accessor, so any class in the package
 * reads and writes them directly, and every change is seen by all. Fields without an initializer
 * start at the Java defaults of false, 0 or null until other code assigns them. Several
 * initializers look up string resources through MyApplication.getContext(), so that context must
 * be ready before any non-constant field is first touched.
 */
package com.galvolin.temperaturemonitor;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class
MyLibVar
{
	/**
	 * As a compile-time constant, reading this value does not run the class's static initializer
	 * or its resource lookups.
	 */
	static final float
		AUTOKILLAPPSTIMEINT = 10.0F;

	/**
	 * Also a compile-time constant, so it can serve as a switch case label.
	 */
	static final int
		MONITORSYSTEMP = 0;

	
	/**
	 * Held statically so the same task instance can be reached from anywhere in the package; it
	 * stays null until assigned.
	 */
	static MyUsersNetwork.CheckAnnouncementsTask
		CATask;

	static
	MyUsersNetwork.CheckMainActDisplayBoardTask
		CMADBTask;

    /**
     * Null until assigned elsewhere, so code that uses the editor or either preference handle must
     * run after that assignment.
     */
    static SharedPreferences.Editor
        editor;

    static SharedPreferences
        defSharedPref,
        prefs;

    static boolean
        mobileConnected,
        prefGenStartupTI,
        prefGenTIFormat,
        prefGenTISB,
        showAnnouncements = true,
        stopAppLoading = true;

    static float
        tempAmbCelsius,
        tempAmbFahren,
        tempBatCelsius,
        tempBatFahren,
        tempCPUCelsius,
        tempCPUFahren,
        tempGPUCelsius,
        tempGPUFahren;

    static int
        tempBat,
        tempSensor;

    /**
     * These are boxed Booleans rather than primitives: they start false, but if one is later set
     * to null, unboxing it in a condition throws a NullPointerException.
     */
    static Boolean
        mainAppIsRunning = false,
        tempCPUPresent = false,
        tempGPUPresent = false,
        tempBatPresent = false,
        tempSensorPresent = false;

    /**
     * Kept as int rather than boolean, so each can hold more than two states; both start at 0.
     */
    static int
        tempCPUDefinitelyPresent = 0,
        tempGPUDefinitelyPresent = 0;

    static Thread
        threadGTS;

    static Thread
        threadMTS;

    /**
     * The option values are strings with "0" as the starting choice, so comparisons must use
     * equals rather than ==.
     */
    static String
        prefGenStartupTIType = "0",
        prefGenTU = "0",
        viewAdvTemp = "";

    static String[]
        arrayAppNames,
        arrayAppProcesses;

    static boolean[]
        arrayCheckedItems;

    static boolean
        monitorCPU = false,
        monitorGPU = false,
        monitorBat = false,
        monitorAmb = false,
        monitorAllSysTemp = false,
        monitorTempIndicator = false;

    static boolean
        winmgrLayoutParamsChanged = false;

    static int
        countTotalNotificationsOnSB = 0; // number of notifications on the status bar

    /**
     * The lists are built from Arrays.asList wrapped in an ArrayList, so they can be changed in
     * size. list2 has an extra "Reduce Battery Power Usage" entry at index 2, which shifts every
     * later entry by one. For example, "Reduce Display Brightness" is index 2 in list1 but index 3
     * in list2, so an index from one list does not map to the same option in the other.
     */
    static List<String>
        list0 = new ArrayList<>(Arrays.asList(
                MyApplication.getContext().getResources().getString(R.string.pleaseselect),
                "Lower Temperature Automatically",
                "Lower Temperature Manually")),
        list1 = new ArrayList<>(Arrays.asList(
                MyApplication.getContext().getResources().getString(R.string.choose),
                "Close Non-Essential Background/Running Apps",
                "Reduce Display Brightness",
                "Reduce Speaker Volume",
                "Pause GPS Sensor",
                "Pause Bluetooth Sensor",
                "Pause Background Data Sync",
                "Use WIFI instead of Mobile Data")),
        list2 = new ArrayList<>(Arrays.asList(
                MyApplication.getContext().getResources().getString(R.string.choose),
                "Close Non-Essential Background/Running Apps",
                "Reduce Battery Power Usage",
                "Reduce Display Brightness",
                "Reduce Speaker Volume",
                "Pause GPS Sensor",
                "Pause Bluetooth Sensor",
                "Pause Background Data Sync",
                "Use WIFI instead of Mobile Data"));

	static boolean
		monitorBackgroundApps = false,
		wifiConnected;

    /**
     * The two cooler defaults match the names of the string resources used as the first entry of
     * list0 ("pleaseselect") and of list1 and list2 ("choose").
     */
    static String
        deviceCoolerMode = "pleaseselect", // default cooling method
        deviceCoolerManualMode = "choose",
        monitorTempIndicatorPos = "0",	// default display position of temperature indicator
        monitorTempIndicatorSBAllowance = "1",
        monitorTempIndicatorCol = "0";	// default display color of temperature indicator

    /**
     * The arrays are parallel: index i in tools, tools1a, tools1b and toolsArticles refers to the
     * same tool, and index 2 is Help in each. Entries must therefore be added or reordered in all
     * four together.
     */
    static String[]
        tools = {"Share Temperature Monitor",
                "User Guide - Mobile Phones/Tablets Care & Protection",
                "Help"},
        tools1a = {"Share Temperature Monitor",
                "Mobile Phone/Tablet Care & Protection",
                "Help"},
        tools1b = {"Share Temperature Monitor with your friends & family",
                "Find out more on how to take care & protect your mobile phone/tablet",
                "Learn more on our quick user guide, common definitions & technical support"};

    /**
     * Index 0 is plain text and index 1 a web address. Index 2 is an HTML fragment that joins
     * twelve guide_feature strings and four guide_definition strings with <br /> breaks and ends
     * with a support contact line. It is assembled once during class initialization, so it keeps
     * the resource text of the locale active at that moment.
     */
    static String[]
        toolsArticles = {"share temperature monitor",
                "https://www.vendor.example/information/how-extend-battery-lifespan-your-mobile-phone-and-tablet",
                "<b>Help</b><br /><br />Quick User Guide:<br /><br />"
                        + MyApplication.getContext().getResources().getString(R.string.guide_feature1)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature2)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature3)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature4)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature5)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature6)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature7)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature8)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature9)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature10)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature11)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_feature12)
                        + "<br /><br />Definitions:<br /><br />"
                        + MyApplication.getContext().getResources().getString(R.string.guide_definition1)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_definition2)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_definition3)
                        + "<br /><br />" + MyApplication.getContext().getResources().getString(R.string.guide_definition4)
                        + "<br /><br />Technical Support:<br /><br />If you encounter any problems using this app, please feel free to email us for technical assistance at admin@vendor.example"};
}
