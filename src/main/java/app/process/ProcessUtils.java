/*
 * Finds the name of the current process and caches it in a shared static field, so later calls
 * skip the lookup. On Android P and later, the first call uses the platform API. On older
 * versions, it makes a reflective call on ActivityThread. If that yields empty, it reads
 * /proc/<pid>/cmdline, and if the read fails it scans the running app processes for the current
 * pid. isMainProcess compares the result with the app's package name.
 */
package app.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lib.base.util.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {
    /**
     * Cached result, also written directly by the cmdline fallback; null or empty counts as
     * unresolved, so an empty result is looked up again on the next call.
     */
    public static String processName;

    public static String getProcessName() {
        if(TextUtils.isEmpty(processName)){
            // The second emptiness test inside the lock stops concurrent first callers from each
            // running the lookup.
            synchronized (ProcessUtils.class){
                if(TextUtils.isEmpty(processName)){
                    processName = resolveProcessName();
                    // The cmdline fallback is skipped when Build.BOARD equals "vivo", ignoring
                    // case, so the field can stay empty.
                    if(TextUtils.isEmpty(processName) && !"vivo".equalsIgnoreCase(Build.BOARD)){
                        processName = readProcessNameFromCmdline();
                    }
                }
            }
        }
        return processName;
    }

    private static String resolveProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        Class activityThread = null;
        // Any reflection failure, including a missing method, lands in the catch below and yields
        // an empty string.
        try {
            activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            if (activityThread == null) return "";
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            if (method == null) return "";
            method.setAccessible(true);
            Object processValue = method.invoke(null);
            if (processValue instanceof String) {
                return (String) processValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String readProcessNameFromCmdline(){
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            reader = new BufferedReader(new FileReader(file));
            // Takes the first line, trimmed; any exception here, including a null line from an
            // empty file, falls back to the ActivityManager scan.
            processName = reader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
            processName = getProcessNameByPid(AppConfig.getApplication(), android.os.Process.myPid());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    /**
     * Linear scan for the matching pid; returns empty when the process list is null or nothing
     * matches.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }

    public static boolean isMainProcess(){
        // True only when the resolved name equals the package name exactly.
        return AppConfig.getPackageName().equals(getProcessName());
    }
}
