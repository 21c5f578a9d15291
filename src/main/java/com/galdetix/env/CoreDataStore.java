/*
 * Keeps one environment record per project in a concurrent map keyed by project name, restoring it
 * from a JSON string in CacheManager when the store is built and writing the whole map back after
 * each setEnv, updateEnv and updateAllEnv. getInstance lazily creates one shared store. setEnv
 * registers a project only once, picking its starting value through getDefaultEnv; later changes
 * go through updateEnv or updateAllEnv. getDefaultEnv resolves in order: the project's log tag,
 * then the "all" tag, then the host default from setDefaultEnv, then "online".
 */
package com.galdetix.env;

import cache.CacheManager;

import logging.LogTagHelper;

import app.env.util.EnvLog;
import app.env.util.JsonUtils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreDataStore {

    public interface Callback {
        void dataChange(String projectName, String env);
    }

    /**
     * ConcurrentHashMap lets getAllEnvs and updateAllEnv iterate while other threads put entries,
     * without ConcurrentModificationException; it rejects null keys and values, which is why
     * setEnv returns early on an empty project name.
     */
    public Map<String,DTOEnv> envMap = new ConcurrentHashMap<>();

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees its constructed fields.
     */
    public volatile static CoreDataStore instance;

    public static Callback callback;

    public String allDefaultTag;

    public String projectDefaultEnv;

    public String reserved;

    public static final String ENV_DATA_KEY = "key_env_data";

    /**
     * Reads the "all" tag first, then replaces the map contents with whatever was persisted under
     * ENV_DATA_KEY.
     */
    public CoreDataStore(){
        initAllDefaultTag();
        loadEnvCache();
    }

    public static void setCallback(Callback callback) {
        CoreDataStore.callback = callback;
    }

    public static Callback getCallback() {
        return callback;
    }

    public static CoreDataStore getInstance() {
        if (instance == null) {
            synchronized (CoreDataStore.class) {
                // Checked again inside the lock so two threads that both saw null create only one
                // store.
                if (instance == null) {
                    instance = new CoreDataStore();
                }
            }
        }
        return instance;
    }

    private void initAllDefaultTag() {
        allDefaultTag = LogTagHelper.getLogTag("all");
        EnvLog.debug("mAllDefaultTag:" + allDefaultTag);
    }

    private void loadEnvCache() {
        // When nothing is stored the "{}" fallback parses to an empty map; the TypeToken asks for
        // a ConcurrentHashMap to match the field type.
        Map<String, DTOEnv> cache = (Map<String, DTOEnv>) JsonUtils.fromJson(CacheManager.getInstance().getString(ENV_DATA_KEY, "{}"),
                new TypeToken<ConcurrentHashMap<String,DTOEnv>>() {
                }.getType());
        if (cache != null) {
            EnvLog.debug(" Env has Cache:"+cache.toString());
            // Clearing and refilling keeps envMap as the same map object instead of swapping in
            // the parsed one.
            envMap.clear();
            envMap.putAll(cache);
            cache.clear();
        }
    }

    public void setDefaultEnv(String projectName) {
        EnvLog.debug("projectName: setDefaultEnv:"+projectName);
        projectDefaultEnv = projectName;
    }

    /**
     * Example: project tag "test" gives "test"; no project tag, empty "all" tag and
     * setDefaultEnv("pre") gives "pre"; nothing set at all gives "online".
     */
    public String getDefaultEnv(String projectName) {
        String projectNameEnv = LogTagHelper.getLogTag(projectName);
        String defaultEnv = projectNameEnv;
        if (TextUtils.isEmpty(projectNameEnv)) {
            defaultEnv = allDefaultTag;
        }
        if (TextUtils.isEmpty(defaultEnv) && !TextUtils.isEmpty(projectDefaultEnv)) {
            EnvLog.debug("projectName:"+projectName+"宿主默认环境设置生效:"+defaultEnv);
            defaultEnv = projectDefaultEnv;
        }
        EnvLog.debug("projectName:"+projectName+" getDefaultEnv:"+defaultEnv);
        return TextUtils.isEmpty(defaultEnv)?"online": defaultEnv;
    }

    public List<DTOEnv> getAllEnvs() {
        // Snapshot list of the current records; the DTOEnv objects are the stored ones, so
        // changing them changes the store.
        return new ArrayList<>(envMap.values());
    }

    public void setEnv(String name, String projectName) {
        EnvLog.debug("projectName:"+projectName+" setEnv");
        if (TextUtils.isEmpty(projectName)) {
            return;
        }
        // An existing entry, including one restored from the cache, is kept as is, so a persisted
        // choice wins over the default and the name is not refreshed.
        if (envMap.containsKey(projectName)) {
            EnvLog.debug("projectName:"+projectName+" Env has Cache");
            return;
        }
        DTOEnv env = new DTOEnv();
        env.name = name;
        env.projectName = projectName;
        env.env = getDefaultEnv(projectName);
        EnvLog.debug("projectName:"+projectName+" setEnv To:"+env.env);
        envMap.put(projectName, env);
        // The entire map is serialized on every change, not just the new entry.
        CacheManager.getInstance().putString(ENV_DATA_KEY, JsonUtils.toJson(envMap));
    }

    public String getEnv(String ProjectName) {
        DTOEnv env = envMap.get(ProjectName);
        // Falls back to "online" when there is no record, it fails DTOBaseModel.isValidate, or its
        // env is empty.
        if (DTOBaseModel.isValidate(env) && !TextUtils.isEmpty(env.env)) {
            return env.env;
        }
        return "online";
    }

    public void updateEnv(String projectName, String env) {
        EnvLog.debug("projectName:"+projectName+" updateEnv To:"+env);
        DTOEnv dtoEnv = envMap.get(projectName);
        // For an unknown project nothing changes, but the map is still written back.
        if (DTOBaseModel.isValidate(dtoEnv)) {
            dtoEnv.env = env;
        }
        CacheManager.getInstance().putString(ENV_DATA_KEY, JsonUtils.toJson(envMap));
    }

    public void updateAllEnv(String env) {
        EnvLog.debug("updateAllEnv To:"+env);
        Iterator<Map.Entry<String,DTOEnv>> iterator = envMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,DTOEnv> item = iterator.next();
            if (item == null) {
                continue;
            }
            DTOEnv dtoEnv = item.getValue();
            if (DTOBaseModel.isValidate(dtoEnv)) {
                dtoEnv.env = env;
            }
        }
        CacheManager.getInstance().putString(ENV_DATA_KEY, JsonUtils.toJson(envMap));
    }

}
