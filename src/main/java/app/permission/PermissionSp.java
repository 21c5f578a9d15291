/*
 * Keeps the permission settings in one SharedPreferences file and, once, copies seven keys into it
 * from older files. The public put methods write through getEditor and commit, and the get methods
 * read through getSharedPreferences2; both touch only PERMISSION_SP_NAME. migrateOldData picks
 * older source files from the running package name and hands each to migrateSpData, which moves
 * keys with getSpValue and putSpValue. Every path needs EPermission.getApplication() to be
 * non-null; without it, reads fall back and writes do nothing. The NEED_RELOAD_DATA entry in the
 * same file records that the copy has already run.
 */
package app.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.galdetix.epermission.EPermission;

import permission.util.Logger;

/**
 * 向下兼容老版本SP数据处理工具类
 * 
 * 版本升级前 每个app使用的sp存储文件名都不一样， 需要兼容老项目里的sp数据
 */
public class PermissionSp {
    
    /**
     * Target file for every public getter and setter and for every migrated key. The next three
     * names are older source files that are read only during migration.
     */
    private static final String PERMISSION_SP_NAME = "com_light2345_permissionlibrary"; // 权限相关
    private static final String PLANET_SDK_SP_NAME = "planetSdk";
    private static final String PLANET_LIGHT_SP_NAME = "planetLight";
    private static final String POPNEWS_SP_NAME = "popnews";
    
    // 应用包名常量
    private static final String PKG_BROWSER = "com.browser2345";
    /**
     * Package names compared with the running application's package in migrateOldData to choose
     * which older file to copy.
     */
    private static final String PKG_DAOHANG = "com.daohang2345";
    private static final String PKG_BROWSER_LLQHZ = "com.browser_llqhz";
    private static final String PKG_MARKET = "com.market2345";
    private static final String PKG_PLANET_LIGHT = "com.planet.light2345";
    private static final String PKG_POPNEWS = "com.popnews2345";
    
    /**
     * Offers only static helpers; the private constructor stops instances.
     */
    private PermissionSp() {
    }
    
    /**
     * Returns null instead of an editor whenever getSharedPreferences2 cannot open the file, so
     * every writer checks for null before using it.
     */
    private static Editor getEditor(String spName) {
        final SharedPreferences prefer = getSharedPreferences2(spName);
        return prefer == null ? null : prefer.edit();
    }
    
    private static SharedPreferences getSharedPreferences2(String spName) {
        // Opens the named file in private mode through the application. It returns null when no
        // application is available yet or the name is null or empty, and callers treat that null
        // as "not ready".
        return (EPermission.getApplication() == null || TextUtils.isEmpty(spName)) ? null
                : EPermission.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
    
    /**
     * Builds the default per-app file name by appending "_sp" to the package name, so package
     * "x.y" gives "x.y_sp". It returns null when the application is absent, and migrateSpData then
     * returns at once.
     */
    private static String getSpName() {
        String spName = null;
        return (EPermission.getApplication() != null) ? EPermission.getApplication().getPackageName() + "_sp" : spName;
    }
    
    /**
     * Returns false for an empty file name or key, or when the file cannot be opened. Migration
     * uses it so that only keys actually present in the old file are copied and absent keys never
     * overwrite the target.
     */
    private static boolean spContains(String spName, String key) {
        if (TextUtils.isEmpty(spName) || TextUtils.isEmpty(key)) {
            return false;
        }
        final SharedPreferences prefer = getSharedPreferences2(spName);
        return prefer != null && prefer.contains(key);
    }
    
    /**
     * 从老SP文件迁移数据到新SP文件
     * 
     * @param spName 老SP文件名
     */
    private static void migrateSpData(String spName) {
        if (TextUtils.isEmpty(spName)) {
            return;
        }
        
        // The default passed to getSpValue picks the typed getter: false reads a boolean and 0
        // reads an int. If an old file stored a key under another type, the getter throws
        // ClassCastException, the catch below ends the copy, and the keys later in this sequence
        // are not copied.
        try {
            // 1. 迁移IS_FIRST_SHOW
            if (spContains(spName, SpKeys.IS_FIRST_SHOW)) {
                Object oldVal = getSpValue(spName, SpKeys.IS_FIRST_SHOW, false);
                // putSpValue writes into PERMISSION_SP_NAME and replaces any value already stored
                // there under the same key.
                putSpValue(PERMISSION_SP_NAME, SpKeys.IS_FIRST_SHOW, oldVal);
                Logger.log(spName + " contains spkey IS_FIRST_SHOW" + " value=" + oldVal + " put to new file "
                        + "com_light2345_permissionsdk");
            }
            
            // 2. 迁移SHOW_PRIVACY_AGREEMENT
            if (spContains(spName, SpKeys.SHOW_PRIVACY_AGREEMENT)) {
                Object oldVal = getSpValue(spName, SpKeys.SHOW_PRIVACY_AGREEMENT, false);
                putSpValue(PERMISSION_SP_NAME, SpKeys.SHOW_PRIVACY_AGREEMENT, oldVal);
                Logger.log(spName + " contains spkey SHOW_PRIVACY_AGREEMENT_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
            // 3. 迁移SHOW_PERMISSION_GUIDE
            if (spContains(spName, SpKeys.SHOW_PERMISSION_GUIDE)) {
                Object oldVal = getSpValue(spName, SpKeys.SHOW_PERMISSION_GUIDE, false);
                putSpValue(PERMISSION_SP_NAME, SpKeys.SHOW_PERMISSION_GUIDE, oldVal);
                Logger.log(spName + " contains spkey SHOW_PERMISSION_GUIDE_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
            // 4. 迁移SHOW_RESULT_AFTER_REQUEST
            if (spContains(spName, SpKeys.SHOW_RESULT_AFTER_REQUEST)) {
                // SHOW_RESULT_AFTER_REQUEST and REQUEST_PERMISSION_COUNT are read as ints with
                // default 0; the other five keys are read as booleans with default false.
                Object oldVal = getSpValue(spName, SpKeys.SHOW_RESULT_AFTER_REQUEST, 0);
                putSpValue(PERMISSION_SP_NAME, SpKeys.SHOW_RESULT_AFTER_REQUEST, oldVal);
                Logger.log(spName + " contains spkey SHOW_RESULT_AFTER_REQUEST_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
            // 5. 迁移REQUEST_PERMISSION_COUNT
            if (spContains(spName, SpKeys.REQUEST_PERMISSION_COUNT)) {
                Object oldVal = getSpValue(spName, SpKeys.REQUEST_PERMISSION_COUNT, 0);
                putSpValue(PERMISSION_SP_NAME, SpKeys.REQUEST_PERMISSION_COUNT, oldVal);
                Logger.log(spName + " contains spkey REQUEST_PERMISSION_COUNT_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
            // 6. 迁移PERMISSION_DIALOG_FIRST_SHOW
            if (spContains(spName, SpKeys.PERMISSION_DIALOG_FIRST_SHOW)) {
                Object oldVal = getSpValue(spName, SpKeys.PERMISSION_DIALOG_FIRST_SHOW, false);
                putSpValue(PERMISSION_SP_NAME, SpKeys.PERMISSION_DIALOG_FIRST_SHOW, oldVal);
                Logger.log(spName + " contains spkey PERMISSION_DIALOG_FIRST_SHOW_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
            // 7. 迁移PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW
            if (spContains(spName, SpKeys.PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW)) {
                Object oldVal = getSpValue(spName, SpKeys.PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW, false);
                putSpValue(PERMISSION_SP_NAME, SpKeys.PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW, oldVal);
                Logger.log(spName + " contains spkey PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW_KEY" + " value=" + oldVal
                        + " put to new file " + "com_light2345_permissionsdk");
            }
            
        } catch (Throwable e) {
            // Errors are only printed. Keys copied before the failure stay copied, and later ones
            // are skipped.
            e.printStackTrace();
        }
    }
    
    /**
     * Chooses the SharedPreferences getter by the runtime type of defaultValue; for example,
     * Boolean false calls getBoolean(key, false). It returns null for a null default or any type
     * other than String, Integer, Boolean, Float or Long, and also for an empty name or key or a
     * file that cannot be opened.
     */
    private static Object getSpValue(String spName, String key, Object defaultValue) {
        if (TextUtils.isEmpty(spName) || TextUtils.isEmpty(key)) {
            return null;
        }
        
        final SharedPreferences prefer = getSharedPreferences2(spName);
        if (prefer == null) {
            return null;
        }
        
        if (defaultValue instanceof String) {
            return prefer.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefer.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefer.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefer.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefer.getLong(key, (Long) defaultValue);
        }
        return null;
    }
    
    /**
     * Mirrors getSpValue: it picks the typed put by the runtime type of value. A null value, which
     * getSpValue returns when it cannot read, writes nothing.
     */
    private static void putSpValue(String spName, String key, Object value) {
        if (TextUtils.isEmpty(spName) || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        
        final Editor editor = getEditor(spName);
        if (editor == null) {
            return;
        }
        
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // 其他类型转为String存储
            editor.putString(key, value.toString());
        }

        commit(editor);
    }
    
    /**
     * Uses apply, so the in-memory values change at once and the disk write happens in the
     * background; nothing reports whether that write succeeded.
     */
    private static void commit(Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
    
    /**
     * Each public setter writes one key into PERMISSION_SP_NAME and applies it. An empty key or a
     * file that cannot be opened turns the call into a silent no-op.
     */
    public static void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }
        
        editor.putBoolean(key, value);

        commit(editor);
    }
    
    /**
     * Returns false, not defaultValue, when the key is empty or the file cannot be opened. Only a
     * readable file without the key yields defaultValue.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        
        final SharedPreferences prefer = getSharedPreferences2(PERMISSION_SP_NAME);
        if (prefer == null) {
            return false;
        }
        
        return prefer.getBoolean(key, defaultValue);
    }
    
    public static void putFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }
        
        editor.putFloat(key, value);

        commit(editor);
    }
    
    /**
     * Falls back to 0 rather than defaultValue when the key is empty or the file is unavailable.
     */
    public static float getFloat(String key, float defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        
        final SharedPreferences prefer = getSharedPreferences2(PERMISSION_SP_NAME);
        if (prefer == null) {
            return 0;
        }
        
        return prefer.getFloat(key, defaultValue);
    }
    
    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }
        
        editor.putInt(key, value);

        commit(editor);
    }
    
    /**
     * Same fallback as getFloat: it returns 0, not defaultValue, when the key is empty or the file
     * is unavailable.
     */
    public static int getInt(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        
        final SharedPreferences prefer = getSharedPreferences2(PERMISSION_SP_NAME);
        if (prefer == null) {
            return 0;
        }
        
        return prefer.getInt(key, defaultValue);
    }
    
    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        
        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }
        
        editor.putLong(key, value);

        commit(editor);
    }
    
    
    /**
     * Returns 0 rather than defaultValue on an empty key or a file that cannot be opened.
     */
    public static long getLong(String key, long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        
        final SharedPreferences prefer = getSharedPreferences2(PERMISSION_SP_NAME);
        if (prefer == null) {
            return 0;
        }
        
        return prefer.getLong(key, defaultValue);
    }
    
    /**
     * Unlike the other setters, it also ignores a null value, so a stored string cannot be cleared
     * through it; removeValue does that.
     */
    public static void putString(String key, String value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        
        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }
        
        editor.putString(key, value);

        commit(editor);
    }
    
    
    /**
     * Returns an empty string, not defaultValue, on an empty key or a file that cannot be opened.
     * A readable file without the key returns defaultValue, which may itself be null.
     */
    public static String getString(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        
        final SharedPreferences prefer = getSharedPreferences2(PERMISSION_SP_NAME);
        if (prefer == null) {
            return "";
        }
        
        return prefer.getString(key, defaultValue);
    }
    
    /**
     * Deletes one key from PERMISSION_SP_NAME; a key that is not present leaves the file
     * unchanged.
     */
    public static void removeValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        final Editor editor = getEditor(PERMISSION_SP_NAME);
        if (editor == null) {
            return;
        }

        editor.remove(key);

        commit(editor);
    }

    
    /**
     * 因为跟老库相比，SP的存储文件名不一样，所以需要兼容一下老版本的数据
     */
    public static void migrateOldData() {
        // 判断下是否有需要复制的数据
        String packageName = null;
        // Runs the copy at most once. getBoolean defaults to true, so a file with no
        // NEED_RELOAD_DATA entry goes ahead. The flag is set to false before any copying, so a
        // copy that fails part-way is not retried.
        try {
            // 如果已经加载过老数据，不再加载
            boolean finishedCopy = getBoolean(SpKeys.NEED_RELOAD_DATA, true);
            // When the application is absent, getBoolean returns false here, so the method returns
            // at once, writes nothing, and leaves the flag unset.
            if (!finishedCopy) {
                return;
            }
            // 标记为已迁移
            putBoolean(SpKeys.NEED_RELOAD_DATA, false);
            // 应用ID
            packageName = EPermission.getApplication().getPackageName();
            
            // Chooses an older shared file to copy first. Four of the listed packages read
            // PLANET_SDK_SP_NAME, two others each read their own file, and any other package reads
            // none of these files here.
            if (!TextUtils.isEmpty(packageName)) {
                switch (packageName) {
                    case PKG_BROWSER:
                    case PKG_DAOHANG:
                    case PKG_BROWSER_LLQHZ:
                        // 复制老数据 SP_NAME_XINGQIUSDK
                        Logger.log("application id = " + packageName + " copy data from "
                                + "SP_NAME_XINGQIUSDK");
                        migrateSpData(PLANET_SDK_SP_NAME);
                        break;
                    case PKG_PLANET_LIGHT:
                        // 复制老数据 SP_NAME_WANZHUANXINGQIU
                        Logger.log("application id = " + packageName + " copy data from "
                                + "SP_NAME_WANZHUANXINGQIU");
                        migrateSpData(PLANET_LIGHT_SP_NAME);
                        break;
                    case PKG_POPNEWS:
                        // 复制老数据 SP_NAME_QUKANKAN
                        Logger.log("application id = " + packageName + " copy data from "
                                + "SP_NAME_QUKANKAN");
                        migrateSpData(POPNEWS_SP_NAME);
                        break;
                    case PKG_MARKET:
                        // 复制老数据 SP_NAME_XINGQIUSDK和SP_NAME_DEFAULE_NAME
                        Logger.log("application id = " + packageName + " copy data from "
                                + "SP_NAME_XINGQIUSDK and "
                                + "SP_NAME_DEFAULE_NAME");
                        migrateSpData(PLANET_SDK_SP_NAME);
                    // The market case falls into default, which only breaks, so it ends the same
                    // way as the other cases.
                    default:
                        break;
                }
            }
            
            // 复制老数据 SP_NAME_DEFAULE_NAME
            Logger.log("application id = " + packageName + " copy data from " + "SP_NAME_DEFAULE_NAME");
            // Runs for every package, after the switch, on the per-app "<package>_sp" file.
            // Because putSpValue overwrites, a key found both in this file and in the file copied
            // above ends with this file's value.
            migrateSpData(getSpName());
            
        } catch (Throwable e) {
            // Any failure is only printed; the NEED_RELOAD_DATA flag already written as false
            // stays, so the copy will not run again.
            e.printStackTrace();
        }
        
    }
}
