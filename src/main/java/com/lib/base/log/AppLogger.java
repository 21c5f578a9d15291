/*
 * Wraps Android logcat and log-file writing behind static helpers. Every logcat method and the two
 * plain writeToFile overloads return at once while the shared enabled flag is false. Messages pass
 * through buildMessage, which leaves them unchanged unless a caller frame is requested, and then
 * go to android.util.Log or to LogFileWriter. The save methods hand their work to
 * TaskExecutor.executeOnPool, build a per-process folder under LogFileWriter.logDirectory and a
 * fresh file name, then queue the write on LogFileWriter. They write the file whatever enabled
 * holds, and the magician and JSON folders they use are the ones the get*LogFile methods return.
 */
package com.lib.base.log;

import config.AppConfig;

import app.process.ProcessUtils;

import android.text.format.Time;
import android.util.Log;

import com.lib.base.thread.TaskExecutor;

import java.io.File;
import java.util.Random;

public class AppLogger {

    /**
     * These folder names are shared by the save methods that write into them and the get*LogFile
     * methods that return them, so renaming one moves both sides together.
     */
    private static final String ERROR_LOG_NAME = "magician_error_log";
    private static final String JSON_SYNTAX_LOG_NAME = "json_syntax_exception_log";
    private static final String EVENT_LOG_NAME = "magician_event_log";

    public static final String EMPTY_TAG = "";
    public static final String EMPTY_MESSAGE = "";

    /**
     * Public and non-final, so it can be switched at runtime; it starts from
     * config.AppConfig.DEBUG, a different class from the com.lib.base.util.AppConfig that supplies
     * device-id tags. writeToFileTagged, writeToNamedFile, writeToNamedFileWithDate and the file
     * writes of the save methods ignore it.
     */
    public static boolean enabled = AppConfig.DEBUG;

    public static void debug(String tag, Object msg) {
        debug(tag, msg, false);
    }

    public static void debug(String tag, Object msg, Throwable es) {
        debug(tag, msg, es, false);
    }

    /**
     * String.valueOf turns a null msg into the text "null" rather than throwing, and the throwable
     * goes to Log.d, which appends its stack trace after the message.
     */
    public static void debug(String tag, Object msg, Throwable es, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.d(tag, buildMessage(String.valueOf(msg), withCaller), es);
    }

    public static void debug(Object msg) {
        debug(msg, false);
    }

    /**
     * Overloads without a tag use the device id from com.lib.base.util.AppConfig as the logcat
     * tag, so their lines are grouped by device rather than by caller.
     */
    public static void debug(Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.d(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    /**
     * Logs only the throwable's stack text, with no message and no caller frame.
     */
    public static void error(String tag, Throwable es) {
        if (!enabled) {
            return;
        }
        Log.e(tag, Log.getStackTraceString(es));
    }

    public static void debug(String tag, Object msg, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.d(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    /**
     * The null check skips formatting only when null is passed explicitly; with no extra arguments
     * Java passes an empty array, so String.format still runs and a literal percent sign must be
     * doubled. Example: debugFormat("Net", "%d items", 3) logs "3 items" at debug level.
     */
    public static void debugFormat(String tag, String format, Object... args) {

        if (!enabled) {
            return;
        }

        if (args != null) {
            format = String.format(format, args);
        }
        Log.d(tag, buildMessage(format, false));
    }

    public static void error(String tag, Object msg) {
        error(tag, msg, false);
    }

    public static void error(String tag, Object msg, Throwable es) {
        error(tag, msg, es, false);
    }

    public static void error(String tag, Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.e(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    public static void error(String tag, Object msg, Throwable es, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.e(tag, buildMessage(String.valueOf(msg), withCaller), es);
    }

    public static void error(Object msg) {
        errorWithCaller(msg, false);
    }

    public static void errorWithCaller(Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.e(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    /**
     * Formats the message, replaces a null format with EMPTY_MESSAGE, then appends two spaces and
     * the full stack text so everything lands in one error entry. Example: errorWithStack("Net",
     * e, "retry %d", 2) logs "retry 2  " followed by the stack trace of e.
     */
    public static void errorWithStack(String tag, Throwable es, String format, Object... args) {
        if (!enabled) {
            return;
        }
        if (args != null) {
            format = String.format(format, args);
        }
        if (format == null) {
            format = EMPTY_MESSAGE;
        }
        format += "  " + Log.getStackTraceString(es);
        Log.e(tag, format);
    }

    public static void info(String tag, Object msg) {
        info(tag, msg, false);
    }

    public static void info(String tag, Object msg, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.i(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    public static void info(String tag, Object msg, Throwable es) {
        info(tag, msg, es, false);
    }

    public static void info(String tag, Object msg, Throwable es, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.i(tag, buildMessage(String.valueOf(msg), withCaller), es);
    }

    public static void info(Object msg) {
        infoWithCaller(msg, false);
    }

    public static void infoWithCaller(Object msg, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.i(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    public static void infoFormat(String tag, String format, Object... args) {

        if (!enabled) {
            return;
        }

        if (args != null) {
            format = String.format(format, args);
        }
        Log.i(tag, buildMessage(format, false));
    }

    public static void verbose(String tag, Object msg) {
        verbose(tag, msg, false);
    }

    public static void verbose(String tag, Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.v(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    public static void verbose(String tag, Object msg, Throwable es) {
        verbose(tag, msg, es, false);
    }

    public static void verbose(String tag, Object msg, Throwable es, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.v(tag, buildMessage(String.valueOf(msg), withCaller), es);
    }

    public static void verbose(Object msg) {
        verboseWithCaller(msg, false);
    }

    public static void verboseWithCaller(Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.v(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    public static void verboseFormat(String tag, String format, Object... args) {

        if (!enabled) {
            return;
        }

        if (args != null) {
            format = String.format(format, args);
        }
        Log.v(tag, buildMessage(format, false));
    }

    /**
     * Produces the same output as verboseFormat: same args rule, verbose level, no caller frame.
     */
    public static void verboseFormatSimple(String tag, String format, Object... args) {
        if (!enabled) {
            return;
        }
        if (args != null) {
            format = String.format(format, args);
        }
        Log.v(tag, buildMessage(format, false));
    }

    public static void warn(String tag, Object msg) {
        warn(tag, msg, false);
    }

    public static void warn(String tag, Object msg, Throwable es) {
        warn(tag, msg, es, false);
    }

    public static void warn(Object msg) {
        warnWithCaller(msg, false);
    }

    public static void warn(String tag, Object msg, Throwable es, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.w(tag, buildMessage(String.valueOf(msg), withCaller), es);
    }

    public static void warn(String tag, Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        Log.w(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    public static void warnWithCaller(Object msg, boolean withCaller) {

        if (!enabled) {
            return;
        }

        Log.w(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    public static void warnFormat(String tag, String format, Object... args) {

        if (!enabled) {
            return;
        }

        if (args != null) {
            format = String.format(format, args);
        }
        Log.w(tag, buildMessage(format, false));
    }

    /**
     * write common log to the default log directory
     *
     * @param tag
     * @param msg
     */
    public static void writeToFile(String tag, Object msg) {
        writeToFile(tag, msg, false);
    }

    /**
     * Goes to LogFileWriter's default directory, where the two-argument writeLog stamps the line
     * with the time and picks a time-named file when no name is given.
     */
    public static void writeToFile(String tag, Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    public static void writeToFile(Object msg) {
        writeToFile(msg, false);
    }

    public static void writeToFile(Object msg, boolean withCaller) {
        if (!enabled) {
            return;
        }
        LogFileWriter.writeLog(com.lib.base.util.AppConfig.getDeviceId(), buildMessage(String.valueOf(msg), withCaller));
    }

    public static void writeToFileTagged(String tag, Object msg) {
        writeToFileTagged(tag, msg, false);
    }

    /**
     * Writes even when enabled is false, which is the only difference from writeToFile(tag, msg,
     * withCaller).
     */
    public static void writeToFileTagged(String tag, Object msg, boolean withCaller) {
        LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller));
    }

    /**
     * write log to specific file path
     *
     * @param tag
     * @param msg
     * @param filePath the log directory
     */
    public static void writeToNamedFile(String tag, Object msg, String filePath) {
        writeToNamedFile(tag, msg, filePath, false);
    }

    /**
     * A null file name makes LogFileWriter pick a time-derived name, and an empty filePath falls
     * back to the default log directory. The write is queued and appended, so this returns before
     * the file is touched.
     */
    public static void writeToNamedFile(String tag, Object msg, String filePath, boolean withCaller) {
        LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller), filePath, null);
    }

    /**
     * write log to specific file path with file name
     *
     * @param tag
     * @param msg
     * @param filePath
     * @param fileName
     */
    public static void writeToNamedFile(String tag, Object msg, String filePath, String fileName) {
        writeToNamedFile(tag, msg, filePath, fileName, false);
    }

    public static void writeToNamedFile(String tag, Object msg, String filePath, String fileName, boolean withCaller) {
        LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller), filePath, fileName);
    }

    /**
     * write timestamped log to specific file path with file name
     *
     * @param tag
     * @param msg
     * @param filePath
     * @param fileName
     */
    public static void writeToNamedFileWithDate(String tag, Object msg, String filePath, String fileName) {
        writeToNamedFileWithDate(tag, msg, filePath, fileName, false);
    }

    /**
     * Routes through writeLogWithDate, which always stamps the line. The four-argument writeLog
     * used by writeToNamedFile also stamps, so both produce the same line format, and neither
     * checks enabled.
     */
    public static void writeToNamedFileWithDate(String tag, Object msg, String filePath, String fileName, boolean withCaller) {
        LogFileWriter.writeLogWithDate(tag, buildMessage(String.valueOf(msg), withCaller), filePath, fileName);
    }

    /**
     * Returns msg unchanged when withCaller is false, which is the path every overload without a
     * withCaller argument takes.
     */
    private static String buildMessage(String msg, boolean withCaller) {
        if (!withCaller) {
            return msg;
        }
        // The frame is read at a fixed depth of 4, so which frame gets reported depends on how
        // many logger calls lie between the user's code and this point. Adding or removing a
        // forwarding overload shifts the frame that is picked.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement st = null;
        st = stacks[4];
        // The caller text has the form Class.method(File:line) / Thread:name and is passed with
        // msg as arguments to String.format, using EMPTY_MESSAGE as the pattern.
        return String.format(EMPTY_MESSAGE, msg, st.getClassName() + "." + st.getMethodName() + "(" + st.getFileName() + ":" + st.getLineNumber() + ")" + " / Thread:" + Thread.currentThread().getName());
    }

    public static void saveEventLogDefault(final String tag, final Object msg) {
        saveEventLog(tag, msg, false);
    }

    /**
     * Save event log file
     *
     * @param tag
     * @param msg
     */
    public static void saveEventLog(final String tag, final Object msg, final boolean withCaller) {
        // The file write itself is queued again on LogFileWriter's single-thread executor, which
        // appends lines one at a time in the order they were queued.
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String processName = ProcessUtils.getProcessName();
                // Files go under a per-process subfolder, so each process of the app writes its
                // own files. This literal "event_log" folder is not the EVENT_LOG_NAME folder that
                // getEventLogFile returns.
                String filePath = LogFileWriter.logDirectory + File.separator + "event_log" + File.separator + processName;
                Time time = new Time();
                time.setToNow();// set time to current time
                // Each call gets a new file named from a time-derived prefix, a random number from
                // 0 to 9999 and ".txt". If two calls hit the same prefix and number, the second
                // appends to the first file, because LogFileWriter opens files in append mode.
                final String fileName = "" + time.format(EMPTY_MESSAGE) + new Random().nextInt(10000) + ".txt";

                // Passing false leaves out the timestamp prefix, so the time only shows in the
                // file name.
                LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller), filePath, fileName, false);

                // The file is already written regardless of enabled; this check only decides the
                // logcat copy, which info sends at info level without a caller frame.
                if (enabled) {
                    AppLogger.info(tag, msg);
                }
            }
        });
    }

    public static void saveErrorLogDefault(final String tag, final Object msg) {
        saveErrorLog(tag, msg, false);
    }

    /**
     * Save error log file
     *
     * @param tag
     * @param msg
     */
    public static void saveErrorLog(final String tag, final Object msg, final boolean withCaller) {
        // Mirrors saveEventLog under an "error_log" folder, which is separate from the
        // ERROR_LOG_NAME folder used by saveMagicianErrorLog and getErrorLogFile.
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String processName = ProcessUtils.getProcessName();
                String filePath = LogFileWriter.logDirectory + File.separator + "error_log" + File.separator + processName;
                Time time = new Time();
                time.setToNow();// set time to current time
                String fileName = "" + time.format(EMPTY_MESSAGE) + new Random().nextInt(10000) + ".txt";

                LogFileWriter.writeLog(tag, buildMessage(String.valueOf(msg), withCaller), filePath, fileName, false);

                if (enabled) {
                    AppLogger.info(tag, msg);
                }
            }
        });
    }

    /**
     * Save json syntax error log
     *
     * @param tag
     * @param msg
     */
    public static void saveJsonSyntaxLog(final String tag, final String msg) {
        // Writes msg as given, without buildMessage, and unlike the other save methods never
        // copies it to logcat.
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String processName = ProcessUtils.getProcessName();
                // This is the folder getJsonSyntaxLogFile returns, with one subfolder per process
                // beneath it.
                String filePath = LogFileWriter.logDirectory + File.separator + JSON_SYNTAX_LOG_NAME + File.separator + processName;
                Time time = new Time();
                time.setToNow();// set time to current time
                String fileName = "" + time.format(EMPTY_MESSAGE) + new Random().nextInt(10000) + ".txt";
                LogFileWriter.writeLog(tag, msg, filePath, fileName, false);
            }
        });
    }

    /**
     * Save magician event log
     *
     * @param tag
     * @param msg
     */
    public static void saveMagicianEventLog(final String tag, final Object msg) {
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String processName = ProcessUtils.getProcessName();
                // Same folder getEventLogFile returns, with a subfolder for each process.
                String filePath = LogFileWriter.logDirectory + File.separator + EVENT_LOG_NAME + File.separator + processName;
                Time time = new Time();
                time.setToNow();// set time to current time
                String fileName = "" + time.format(EMPTY_MESSAGE) + new Random().nextInt(10000) + ".txt";
                // Writes the message without buildMessage, so no caller frame is ever added here.
                LogFileWriter.writeLog(tag, String.valueOf(msg), filePath, fileName, false);

                if (enabled) {
                    AppLogger.info(tag, msg);
                }

            }
        });
    }

    /**
     * Save magician error log
     *
     * @param tag
     * @param msg
     */
    public static void saveMagicianErrorLog(final String tag, final Object msg) {
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                String processName = ProcessUtils.getProcessName();
                // Same folder getErrorLogFile returns, with a subfolder for each process.
                String filePath = LogFileWriter.logDirectory + File.separator + ERROR_LOG_NAME + File.separator + processName;
                Time time = new Time();
                time.setToNow();// set time to current time
                String fileName = "" + time.format(EMPTY_MESSAGE) + new Random().nextInt(10000) + ".txt";
                LogFileWriter.writeLog(tag, String.valueOf(msg), filePath, fileName, false);

                if (enabled) {
                    AppLogger.info(tag, msg);
                }
            }
        });
    }

    /**
     * Returns the parent folder that holds the per-process subfolders written by
     * saveMagicianEventLog. It only builds the File object and does not create or check the
     * folder.
     */
    public static File getEventLogFile() {
        String filePath = LogFileWriter.logDirectory + File.separator + EVENT_LOG_NAME;
        return new File(filePath);
    }

    public static File getErrorLogFile() {
        String filePath = LogFileWriter.logDirectory + File.separator + ERROR_LOG_NAME;
        return new File(filePath);
    }

    public static File getJsonSyntaxLogFile() {
        String filePath = LogFileWriter.logDirectory + File.separator + JSON_SYNTAX_LOG_NAME;
        return new File(filePath);
    }

}
