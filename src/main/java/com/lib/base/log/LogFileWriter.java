package com.lib.base.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.lib.base.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFileWriter {

    public static String logDirectory = null;
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat(LogFileWriter.EMPTY_MESSAGE);
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");
    public static final boolean PRINT_TIMESTAMP_DEFAULT = false;
    private static final ActivityManager activityManager = (ActivityManager) AppConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

    private static int sequence;
    private static final String EMPTY_MESSAGE = "";
    private static ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    static {

        do {

            // try to initialize the log directory
            try {
                String sdState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                    File sdDir = Environment.getExternalStorageDirectory();
                    String sdPath = sdDir.getAbsolutePath();
                    logDirectory = sdPath + File.separator + config.AppConfig.APP_DIR_NAME + File.separator + "log";
                    break;
                }
            } catch (Throwable e) {
            }

            // try to put the folder inside internal storage
            Context context = AppConfig.getApplication();
            if (context != null) {
                logDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "log";
                break;
            }

        } while (false);
    }

    public static void printLog(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void writeLog(String tag, String es) {
        writeLog(tag, es, null, null);
    }

    /**
     * Write one line log message to a text file
     * under the specific directory
     * If the directory name to log to is not specified,
     * it will log into the default directory.
     *
     * @param tag
     * @param es
     * @param dirPath
     * @param fileName
     */
    public static void writeLog(String tag, String es, String dirPath, String fileName) {
        writeLog(tag, es, dirPath, fileName, true);
    }

    /**
     * write log to file
     *
     * @param tag
     * @param es
     * @param dirPath
     * @param fileName
     * @param logTimestamp
     */
    public static void writeLog(final String tag, final String es, final String dirPath, final String fileName, final boolean logTimestamp) {

        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    Date time = new Date();
                    time.setTime(System.currentTimeMillis());
                    String folderPath = dirPath;
                    if (TextUtils.isEmpty(folderPath)) {
                        if (TextUtils.isEmpty(logDirectory)) {
                            return;
                        }
                        folderPath = logDirectory;
                    }
                    File path = new File(folderPath);
                    if (!path.exists()) {
                        if (!path.mkdirs()) {
                            return;
                        }
                    }
                    String fName = fileName;
                    if (TextUtils.isEmpty(fileName)) {
                        // if file name is null, then name the log file by timestamp
                        Time _time = new Time();
                        _time.setToNow();// set time to current time
                        fName = "" + _time.format(EMPTY_MESSAGE) + ".txt";
                    }
                    File f = new File(path, fName);
                    fos = new FileOutputStream(f, true);
                    String tmp = logTimestamp ? (timestampFormat.format(time) + "  ") : EMPTY_MESSAGE;
                    tmp += tag + ":    " + es + "\r\n";
                    byte[] data = tmp.getBytes("UTF-8");
                    fos.write(data);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Write one timestamped line log message to a text file
     * under the specific directory
     * If the directory name to log to is not specified,
     * it will log into the default directory.
     *
     * @param tag
     * @param es
     * @param dirPath
     * @param fileName
     */
    public static void writeLogWithDate(final String tag, final String es, final String dirPath, final String fileName) {

        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    Date time = new Date();
                    time.setTime(System.currentTimeMillis());
                    String folderPath = dirPath;
                    if (TextUtils.isEmpty(folderPath)) {
                        if (TextUtils.isEmpty(logDirectory)) {
                            return;
                        }
                        folderPath = logDirectory;
                    }
                    File path = new File(folderPath);
                    if (!path.exists()) {
                        if (!path.mkdirs()) {
                            return;
                        }
                    }
                    String fName = fileName;
                    if (TextUtils.isEmpty(fileName)) {
                        // if file name is null, then name the log file by timestamp
                        Time _time = new Time();
                        _time.setToNow();// set time to current time
                        fName = "" + _time.format(EMPTY_MESSAGE) + ".txt";
                    }
                    File f = new File(path, fName);
                    fos = new FileOutputStream(f, true);
                    String tmp = timestampFormat.format(time) + "  " + tag + ":    " + es + "\r\n";
                    byte[] data = tmp.getBytes("UTF-8");
                    fos.write(data);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
}
