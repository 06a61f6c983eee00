/*
 * Static helper methods that read small system and proc files, list and measure running processes
 * and services, reorder parallel display arrays, and convert units. readFile is the shared
 * low-level reader: it fills the one static buffer, and getCurrentSysTemperature,
 * getCurrentSysContent and both per-process CPU methods parse what it returns. The process and
 * service methods each query ActivityManager afresh and return arrays whose positions follow that
 * query's order. checkSortTopResConAppProcesses then reorders a usage array and a matching name
 * array with the same swaps. updateConnectedFlags writes its result into static flags on MyLibVar
 * rather than returning it.
 */
package com.galvolin.temperaturemonitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyLibMet {
    private static final String TAG = "MyLibMet";
    /**
     * Single 4096-byte scratch buffer reused by every readFile call, so callers on different
     * threads share it and a file is read only up to this size.
     */
    protected static byte[] mBuffer = new byte[4096];

    /**
     * Returns false only when the chosen parser throws. A type that selects none of the four
     * branches parses nothing and returns true, and so does any value for such a type.
     */
    public static boolean isValidNumber(String type, String value) {
        try {
            if (type == "type_double") {
                Double.parseDouble(value);
            } else if (type == "type_integer") {
                Integer.parseInt(value);
            } else if (type == "type_float") {
                Float.parseFloat(value);
            } else if (type == "type_long") {
                Long.parseLong(value);
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Rotates array[0..stoppingPoint] right by one in place and returns the same array. For
     * example, [a,b,c,d] with stoppingPoint 2 becomes [c,a,b,d], and stoppingPoint 0 leaves it
     * unchanged.
     */
    protected static int[] moveToIntArrayFront(int[]  array, int stoppingPoint) {
        int temp = array[stoppingPoint];
        System.arraycopy(array, 0, array, 1, stoppingPoint);
        array[0] = temp;
        return array;
    }

    /**
     * Swaps the element at stoppingPoint with the one before it, in place. For example, [a,b,c]
     * with 2 becomes [a,c,b]. A stoppingPoint of 0 reads index -1 and throws.
     */
    protected static int[] moveToIntArrayPrevious(int[]  array, int stoppingPoint) {
        int temp = array[stoppingPoint];
        System.arraycopy(array, stoppingPoint - 1, array, stoppingPoint, 1);
        array[stoppingPoint - 1] = temp;
        return array;
    }

    /**
     * String form of moveToIntArrayFront, with the same in-place rotation and the same return of
     * the argument array.
     */
    protected static String[] moveToStringArrayFront(String[] array, int stoppingPoint) {
        String temp = array[stoppingPoint];
        System.arraycopy(array, 0, array, 1, stoppingPoint);
        array[0] = temp;
        return array;
    }

    /**
     * String form of moveToIntArrayPrevious. It is the single step that
     * checkSortTopResConAppProcesses uses to move a higher usage one slot toward the front.
     */
    protected static String[] moveToStringArrayPrevious(String[] array, int stoppingPoint) {
        String temp = array[stoppingPoint];
        System.arraycopy(array, stoppingPoint - 1, array, stoppingPoint, 1);
        array[stoppingPoint - 1] = temp;
        return array;
    }

    /**
     * Keeps the first occurrence of each value in its original order, so [3,1,3,2,1] gives
     * [3,1,2]. The result is trimmed to the number of distinct values.
     */
    protected static int[] removeDuplicates(int[] array) {
        Set<Integer> set = new HashSet<>();
        int[] newArray = new int[array.length];
        int index = 0;
        for (int i : array) if (set.add(i)) newArray[index++] = i;
        return Arrays.copyOf(newArray, index);
    }

    protected static int[] convertArrayIntegerToInt(Integer[] arrayInteger) {
        int[] arrayInt = new int[arrayInteger.length];
        int i = 0;
        // Auto-unboxing here throws NullPointerException if any element is null.
        for (int n : arrayInteger)
            arrayInt[i++] = n;
        return arrayInt;
    }

    protected static Integer[] convertArrayIntToInteger(int[] arrayInt) {
        Integer[] arrayInteger = new Integer[arrayInt.length];
        int i = 0;
        for (int n : arrayInt)
            arrayInteger[i++] = n;
        return arrayInteger;
    }

    /**
     * Lists only the immediate subdirectories of dir whose names end with specificName. An empty
     * specificName accepts every subdirectory. If listFiles returns null, for example because dir
     * is not a directory, the result is an empty list.
     */
    protected static List<File> getSpecificFolders(File dir, String specificName) {
        ArrayList<File> folders = new ArrayList<>();
        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length != 0) {
            for (File file : listFile) {
                if (file.isDirectory()) {
                    if (specificName.equals(""))
                        folders.add(file);
                    else {
                        if (file.getName().endsWith(specificName))
                            folders.add(file);
                    }
                }
            }
        }
        return folders;
    }

    protected static List<File> getSpecificFiles(File dir, String specificName) {
        ArrayList<File> files = new ArrayList<>();
        File[] listFile = dir.listFiles();
        if (listFile != null && listFile.length != 0) {
            for (File file : listFile) {
                // Recurses into every subdirectory, so the whole tree is searched. Directories
                // themselves are never added; only regular entries whose names match the suffix
                // are.
                if (file.isDirectory()) files.addAll(getSpecificFiles(file, specificName));
                else {
                    if (specificName.equals(""))
                        files.add(file);
                    else {
                        if (file.getName().endsWith(specificName))
                            files.add(file);
                    }
                }
            }
        }
        return files;
    }

    public static int getColor(Context context, int id) {
        // From API 23 the compat call resolves the color. Older versions fall back to
        // Resources.getColor with no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { return ContextCompat.getColor(context, id); }
        else { return context.getResources().getColor(id); }
    }

    /**
     * Only the active network counts. At most one flag ends up true, and both are false when there
     * is no connected network.
     */
    protected static void updateConnectedFlags(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            MyLibVar.wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            MyLibVar.mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            MyLibVar.wifiConnected = false;
            MyLibVar.mobileConnected = false;
        }
    }

    protected static void checkManifestPermissionDialog(final Context mContext, final String mPermission,
                                                        final int mRequestCode, String mPermissionDesc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle("Permissions needed");
        builder.setMessage("The following permission is necessary to use this feature:\n\n1. " +
                mPermissionDesc);
        // Only the OK button requests the permission. The dialog is cancelable, so dismissing it
        // requests nothing. The cast at click time requires mContext to be an Activity, and the
        // result arrives in that Activity's permission callback under mRequestCode.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions((Activity) mContext,
                                new String[]{mPermission}, mRequestCode);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected static boolean checkAppProcessRunning(Context context, String procName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            // Exact, case-sensitive match on the full process name.
            if (procInfos.get(i).processName.equals(procName)) { return true; }
        }
        return false;
    }

    protected static boolean checkAppServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName())) { return true; }
        return false;
    }

    protected static String[] getAppProcessesRunning(Context context) {
        List<String> appRunning = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) { appRunning.add(procInfo.processName); }
        return appRunning.toArray(new String[0]);
    }

    protected static String[] getAppServicesRunning(Context context) {
        List<String> servicesRunning = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            servicesRunning.add(service.service.getClassName());
        return servicesRunning.toArray(new String[0]);
    }

    protected static String[] getAppProcessesRunningName(Context context) {
        List<String> appRunning = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            try {
                // The process name is looked up as a package name. A name that is not a package,
                // such as one with a ":suffix" process tag, throws and is shown as "-".
                ApplicationInfo ai = pm.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA);
                String appName = pm.getApplicationLabel(ai).toString();
                appRunning.add(appName);
            } catch (Exception e) {
                appRunning.add("-");
            }
        }
        return appRunning.toArray(new String[0]);
    }

    protected static String[] getAppServicesRunningName(Context context) {
        List<String> servicesRunning = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(service.process, PackageManager.GET_META_DATA);
                String appName = pm.getApplicationLabel(ai).toString();
                // Keeps only the text after the last dot, so a class name like
                // com.example.SyncService gives "SyncService".
                String serviceName = service.service.getClassName()
                        .substring(service.service.getClassName()
                                .lastIndexOf(".") + 1);
                servicesRunning.add(appName + ": " + serviceName);
            } catch (Exception e) {
                servicesRunning.add("-: " +
                        service.service.getClassName().substring(service.service.getClassName().lastIndexOf(".") + 1));
            }
        }
        return servicesRunning.toArray(new String[0]);
    }

    protected static String[] getAppProcessesRunningCPU(Context context) {
        // /proc times are counted in clock ticks, and this converts them assuming 100 ticks per
        // second.
        final float _TICKS_PER_SEC = 100;
        List<String> usages = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            float usage;
            String pid = Integer.toString(procInfo.pid);
            String statPath = "/proc/" + pid + "/stat";
            String uptimePath = "/proc/uptime";
            String statFileData = MyLibMet.readFile(statPath, '\n');
            String uptimeFileData = MyLibMet.readFile(uptimePath, '\n');
            if (statFileData != null) {
                // After splitting on spaces, the 0-based indices used are 13 for utime, 14 for
                // stime and 21 for starttime.
                String[] statData = statFileData.split(" ");
                float utime = Float.parseFloat(statData[13]);
                float stime = Float.parseFloat(statData[14]);
                // Parsed but not used in the calculation
                float cutime = Float.parseFloat(statData[15]);
                float cstime = Float.parseFloat(statData[16]);
                if (uptimeFileData != null) {
                    float starttime = Float.parseFloat(statData[21]);
                    // Gives average CPU percent over the process lifetime. For example, utime 500
                    // and stime 300 make 8 s of CPU time; an uptime of 1000 s and a starttime of
                    // 20000 ticks (200 s) give 800 s elapsed, and 8 / 800 * 100 = 1.0.
                    usage = ((utime + stime) / _TICKS_PER_SEC / (Float.parseFloat(uptimeFileData.split(" ")[0]) - (starttime / _TICKS_PER_SEC))) * 100.0f;
                } else { usage = -1; }
            } else { usage = -1; }
            // An unreadable stat or uptime file is reported as "0" rather than as an error, so the
            // array keeps one entry per process.
            if (usage != -1) { usages.add(Float.toString(usage)); }
            else { usages.add("0"); }
        }
        return usages.toArray(new String[0]);
    }

    protected static String[] getAppServicesRunningCPU(Context context) {
        // Same lifetime-average calculation as getAppProcessesRunningCPU, applied to the pid of
        // each running service in the manager's service order.
        final float _TICKS_PER_SEC = 100;
        List<String> usages = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            float usage;
            String pid = Integer.toString(service.pid);
            String statPath = "/proc/" + pid + "/stat";
            String uptimePath = "/proc/uptime";
            String statFileData = MyLibMet.readFile(statPath, '\n');
            String uptimeFileData = MyLibMet.readFile(uptimePath, '\n');
            if (statFileData != null) {
                String[] statData = statFileData.split(" ");
                float utime = Float.parseFloat(statData[13]);
                float stime = Float.parseFloat(statData[14]);
                // Parsed but not used in the calculation
                float cutime = Float.parseFloat(statData[15]);
                float cstime = Float.parseFloat(statData[16]);
                if (uptimeFileData != null) {
                    float starttime = Float.parseFloat(statData[21]);
                    usage = ((utime + stime) / _TICKS_PER_SEC / (Float.parseFloat(uptimeFileData.split(" ")[0]) - (starttime / _TICKS_PER_SEC))) * 100.0f;
                } else { usage = -1; }
            } else { usage = -1; }
            if (usage != -1) { usages.add(Float.toString(usage)); }
            else { usages.add("0"); }
        }
        return usages.toArray(new String[0]);
    }

    /**
     * Returns a fraction from 0 to 1, not a percent. It blocks the calling thread for about 360 ms
     * between the two samples.
     */
    public static float getTotalCPUUsage() {
        long total_1, total_2, idle_1, idle_2;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            String load = reader.readLine();
            // The first line starts with "cpu" and two spaces, so index 1 is empty. Indices 2 to 8
            // are user, nice, system, idle, iowait, irq and softirq.
            String[] toks = load.split(" ");

            idle_1 = Long.parseLong(toks[5]);
            total_1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // The busy fraction is measured only over this interval, so a longer sleep averages
            // over more ticks.
            try { Thread.sleep(360); } catch (Exception ignored) { }

            // Rewinding the same reader takes a fresh snapshot, because /proc/stat content is
            // generated on each read.
            reader.seek(0);
            load = reader.readLine();
            reader.close();

            toks = load.split(" ");

            idle_2 = Long.parseLong(toks[5]);
            total_2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        // Busy delta divided by busy-plus-idle delta. For example, busy 1000 to 1090 and idle 5000
        // to 5270 give 90 / 360 = 0.25. If no ticks pass between samples, this is 0/0 and yields
        // NaN.
        return (float)(total_2 - total_1) / (total_2 + idle_2 - (total_1 + idle_1));
    }

    protected static boolean killAppProcessRunning(Context context, String procName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
            if (procInfo.processName.equals(procName)) {
                // Acts on the first match only. It passes the process name to
                // killBackgroundProcesses, and true means the call was made, not that the process
                // ended.
                manager.killBackgroundProcesses(procInfo.processName);
                return true;
            }
        }
        return false;
    }

    protected static boolean killAppServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (service.service.getClassName().equals(serviceName)) {
                // Kills by the service's package, not the service alone. Like the process variant,
                // it returns true as soon as the call is made.
                manager.killBackgroundProcesses(service.service.getPackageName());
                return true;
            }
        return false;
    }

    /**
     * Works on clones, so the caller's arrays are left untouched. Only the first numLoops entries
     * are examined. Each entry must contain the separator text, or usageParts[1] throws.
     */
    protected static String[] checkSortTopResConAppProcesses(Context context, int start, int numLoops,
                                                             float previousUsage, String mode,
                                                             String[] appsRunningCPU, String[] appsRunningName) {
        String[] _appsRunningCPU = appsRunningCPU.clone();
        String[] _appsRunningName = appsRunningName.clone();
        String[] sortedArray;
        // List modes parse the number after "Usage: ". The other branch parses the number after
        // "\nCPU Usage: ", and "%" is stripped before parsing.
        if (mode.equals("ListProcess") || mode.equals("ListProcess2") || mode.equals("ListOriginal")) {
            for (String entry : _appsRunningCPU) {
                if (start < numLoops) {
                    String[] usageParts = entry.split("Usage: ");
                    usageParts[1] = usageParts[1].replace("%", "");
                    // previousUsage holds the value of the last entry that stayed in place. It is
                    // not updated after a swap, so later entries are compared with that value.
                    if (start == 0) { previousUsage = Float.valueOf(usageParts[1]); }
                    // With exactly two entries, one swap is enough to order them: usages 5 and 9
                    // become 9 and 5.
                    if (start == 1 && _appsRunningCPU.length == 2 && Float.valueOf(usageParts[1]) > previousUsage) {
                        _appsRunningCPU = moveToStringArrayPrevious(_appsRunningCPU, start);
                        _appsRunningName = moveToStringArrayPrevious(_appsRunningName, start);
                    }
                    else {
                        // For example, usages 5, 3, 9: slot 1 keeps 3 and sets previousUsage to 3.
                        // Slot 2 holds 9, which is greater than 3, so it swaps to give 5, 9, 3.
                        // Recursion on the first two slots then swaps again to give 9, 5, 3.
                        if (start < _appsRunningCPU.length && Float.valueOf(usageParts[1]) > previousUsage) {
                            _appsRunningCPU = moveToStringArrayPrevious(_appsRunningCPU, start);
                            _appsRunningName = moveToStringArrayPrevious(_appsRunningName, start);
                            // After a move past slot 1, the prefix up to start is sorted again by
                            // recursion, so the higher value can keep moving toward the front.
                            // The names are sorted by the same steps, so they stay aligned.
                            if (start != 1) {
                                // Each recursive call returns only one array, so the same prefix
                                // sort runs twice on the same inputs: once to return names and
                                // once to return usages. Because each call clones its inputs, both
                                // runs make identical swaps.
                                String[] sortedNames = checkSortTopResConAppProcesses(context, 0, start,
                                        0, "ListProcess", _appsRunningCPU, _appsRunningName);
                                _appsRunningCPU = checkSortTopResConAppProcesses(context, 0, start,
                                        0, "ListOriginal", _appsRunningCPU, _appsRunningName);
                                _appsRunningName = sortedNames;
                            }
                        } else { previousUsage = Float.valueOf(usageParts[1]); }
                    }
                }
                start++;
            }
            // ListProcess and ListProcess2 return the reordered names, and ListOriginal returns
            // the reordered usage strings.
            sortedArray = (mode.equals("ListProcess") || mode.equals("ListProcess2")) ? _appsRunningName : _appsRunningCPU;
        }
        else {
            for (String entry : _appsRunningCPU) {
                if (start < numLoops) {
                    String[] usageParts = entry.split("\nCPU Usage: ");
                    usageParts[1] = usageParts[1].replace("%", "");
                    if (start == 0) { previousUsage = Float.valueOf(usageParts[1]); }
                    if (start == 1 && _appsRunningCPU.length == 2 && Float.valueOf(usageParts[1]) > previousUsage) {
                        _appsRunningCPU = moveToStringArrayPrevious(_appsRunningCPU, start);
                        _appsRunningName = moveToStringArrayPrevious(_appsRunningName, start);
                    }
                    else {
                        if (start < _appsRunningCPU.length && Float.valueOf(usageParts[1]) > previousUsage) {
                            _appsRunningCPU = moveToStringArrayPrevious(_appsRunningCPU, start);
                            _appsRunningName = moveToStringArrayPrevious(_appsRunningName, start);
                            if (start != 1) {
                                String[] sortedNames = checkSortTopResConAppProcesses(context, 0,
                                        start, 0, "Process", _appsRunningCPU,
                                        _appsRunningName);
                                _appsRunningCPU = checkSortTopResConAppProcesses(context, 0,
                                        start, 0, "Original", _appsRunningCPU,
                                        _appsRunningName);
                                _appsRunningName = sortedNames;
                            }
                        } else { previousUsage = Float.valueOf(usageParts[1]); }
                    }
                }
                start++;
            }
            // This branch handles every mode other than the three list modes. Only "Process"
            // returns names; "Original" or any other value returns the usage strings.
            sortedArray =  mode.equals("Process") ? _appsRunningName : _appsRunningCPU;
        }
        return sortedArray;
    }

    public static int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160 from system resources, not the activity's. For example, 24 dp
        // at 480 dpi gives 72 px.
        return Math.round(dp * (metrics.densityDpi / 160f));
    }

    protected static boolean checkNotchPresentOnScreen(Activity activity) {
        // Uses status bar height as the test. If the platform dimen is not found, the height stays
        // 0 and every check fails, so the method returns false.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) { statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId); }
        // Below API 23 the threshold is a height over 25 dp; from API 23 on, a height over 24 dp
        // counts as a notch.
        if (statusBarHeight > convertDpToPixel(25) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return true; }
        if (statusBarHeight > convertDpToPixel(24) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { return true; }
        // A height of exactly 24 dp is ambiguous, so on API 28 and above the display cutout
        // decides. Any bounding rectangle means a notch.
        if (statusBarHeight == convertDpToPixel(24) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                if (rects.size() > 0) { return true; }
            }
        }
        return false;
    }

    protected static int readNumLinesFile(Context applicationContext, String fileName) throws IOException {
        // Opens a file in the app's private storage, so fileName must be a bare name, not a path.
        // A missing file throws.
        FileInputStream fis = applicationContext.openFileInput(fileName);
        DataInputStream in = new DataInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        int numLines = 0;
        // Counts every line, including a final one without a trailing newline. An empty file gives
        // 0.
        while (br.readLine() != null) { numLines++; }
        in.close();
        return numLines;
    }

    protected static String[] readFromFile(Context applicationContext, String fileName, int maxLine) throws IOException {
        FileInputStream fis = applicationContext.openFileInput(fileName);
        DataInputStream in = new DataInputStream(fis);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String[] strArrayLine = new String[maxLine];
        // Always returns maxLine slots. Slots past the end of the file are null: a two-line file
        // read with maxLine 4 gives [l1, l2, null, null].
        for (int i = 0; i < maxLine; i++) { strArrayLine[i] = br.readLine(); }
        br.close();
        return strArrayLine;
    }

    protected static long getCurrentSysTemperature(String systemPath) {
        String stringData = MyLibMet.readFile(systemPath, '\n');
        // -100000 marks an unreadable file. Content that is not a plain integer, such as one with
        // trailing spaces, throws NumberFormatException, and the value is returned in the file's
        // own units.
        if (stringData != null) { return Long.parseLong(stringData); }
        else { return -100000; }
    }

    protected static String getCurrentSysContent(String systemPath) {
        String stringData = MyLibMet.readFile(systemPath, '\n');
        // "empty" marks an unreadable file, so callers get a string in every case.
        if (stringData != null) { return stringData; }
        else { return "empty"; }
    }

    // Reads the file into the shared buffer and returns the text up to endChar, or null on failure
    protected static String readFile(String file, char endChar) {
        // Disk reads are allowed temporarily so that reading from the main thread does not trigger
        // a StrictMode violation. The previous policy is restored in finally.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // A single read of at most 4096 bytes. Anything beyond that, or beyond what this one
            // call returns, is ignored.
            int len = is.read(mBuffer);
            is.close();
            // An empty file reads 0 or -1 bytes and falls through to return null, the same as a
            // missing file.
            if (len > 0) {
                int i;
                // If endChar never appears, i ends at len, so the whole buffer read is returned.
                // Bytes are decoded with the platform default charset.
                for (i=0; i<len; i++) { if (mBuffer[i] == endChar) { break; } }
                return new String(mBuffer, 0, i);
            }
        } catch (java.io.FileNotFoundException e) {
        } catch (java.io.IOException e) {
        } finally {
            if (is != null) {
                try { is.close(); } catch (java.io.IOException e) {}
            }
            StrictMode.setThreadPolicy(savedPolicy);
        }
        return null;
    }

    protected static double convertTemperatureUnit(String unitSelected, double temperature) {
        // "fahrenheit" converts Celsius to Fahrenheit, so 25 gives 77. Any other unit is taken as
        // a Fahrenheit reading converted to Celsius, so 77 gives 25.
        if (unitSelected.equals("fahrenheit")) { return (temperature * (1.8) ) + 32; }
        else { return (temperature - 32) * (5.0 / 9.0); }
    }

}
