/*
 * Keeps the environment chosen for each registered project in a concurrent map, restored from
 * preferences JSON when the singleton is built and rewritten in full after every change. A
 * project's first environment comes from RemoteEnvSource for that project, then the source's value
 * for an empty name, then "online". Reads fall back to "online" whenever no usable entry exists.
 */
package com.galdetix.env;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galdetix.env.storage.EnvPreferences;
import com.galdetix.env.source.RemoteEnvSource;
import com.galdetix.env.util.EnvLogger;
import com.galdetix.env.util.JsonUtils;
import com.galdetix.env.repository.model.DTOEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CoreDataStore {
    // 缓存开关信息key
    private static final String envDataKey = "key_env_data";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CoreDataStore instance;
    private Map<String, DTOEnv> envMap = new ConcurrentHashMap<>();
    private String defaultEnv;
    // 默认环境
    private String allDefaultTag;
    /**
     * Static, so it is independent of the instance; this class only stores and returns it.
     */
    private static Callback dataChangeCallback;

    public interface Callback {
        void dataChange(String projectName, String env);
    }

    private CoreDataStore() {
        // Fetched once here; getDefaultEnv uses it as the second fallback for every later
        // registration.
        initDefaultTag();
        loadCache();
    }

    public static CoreDataStore getInstance() {
        if (instance == null) {
            synchronized (CoreDataStore.class) {
                if (instance == null) {
                    instance = new CoreDataStore();
                }
            }
        }
        return instance;
    }

    private void loadCache() {
        // A missing key parses as an empty map; if parsing yields null, envMap simply stays empty.
        String data = EnvPreferences.getInstance().getString(envDataKey, "{}");
        Map<String, DTOEnv> dataObj = JsonUtils.fromJson(data, new TypeToken<ConcurrentHashMap<String, DTOEnv>>() {
        }.getType());
        if (dataObj != null) {
            EnvLogger.log(" Env has Cache:" + dataObj.toString());
            // 更新缓存数据
            envMap.clear();
            envMap.putAll(dataObj);
            dataObj.clear();
        }
    }

    private void initDefaultTag() {
        allDefaultTag = RemoteEnvSource.fetchEnv("");
        EnvLogger.log("mAllDefaultTag:" + allDefaultTag);
    }

    void setEnv(String name, String projectName) {
        EnvLogger.log("projectName:" + projectName + " setEnv");
        if (TextUtils.isEmpty(projectName)) {
            return;
        }
        // An existing entry, including one restored from the cache, is kept, so a saved choice
        // wins over the remote default.
        if (envMap.containsKey(projectName)) {
            EnvLogger.log("projectName:" + projectName + " Env has Cache");
            return;
        }
        DTOEnv project = new DTOEnv();
        project.name = name;
        project.projectName = projectName;
        project.env = getDefaultEnv(projectName);
        EnvLogger.log("projectName:" + projectName + " setEnv To:" + project.env);
        envMap.put(projectName, project);

        EnvPreferences.getInstance().putString(envDataKey, JsonUtils.toJson(envMap));
    }

    String getEnv(String projectName) {
        DTOEnv dto = envMap.get(projectName);
        if (DTOEnv.isValidate(dto)) {
            String env = dto.env;
            // Example: an entry whose env is "" and a project with no entry both give "online".
            return TextUtils.isEmpty(env) ? "online" : env;
        } else {
            return "online";
        }
    }

    public List<DTOEnv> getAllEnvs() {
        // Returns a snapshot list that later map changes do not alter, though the DTOEnv objects
        // in it are the same ones the map holds.
        return new ArrayList<>(envMap.values());
    }

    public void updateEnv(String projectName, String env) {
        EnvLogger.log("projectName:" + projectName + " updateEnv To:" + env);
        DTOEnv dto = envMap.get(projectName);
        if (DTOEnv.isValidate(dto)) {
            // If no valid entry exists nothing changes, yet the map is still persisted.
            dto.env = env;
        }
        EnvPreferences.getInstance().putString(envDataKey, JsonUtils.toJson(envMap));
    }

    public void updateAllEnv(String env) {
        EnvLogger.log("updateAllEnv To:" + env);
        Set<Map.Entry<String, DTOEnv>> entrys = envMap.entrySet();
        Iterator<Map.Entry<String, DTOEnv>> it = entrys.iterator();
        while (it.hasNext()) {

            Map.Entry<String, DTOEnv> entry = it.next();
            if (entry == null) {
                continue;
            }
            DTOEnv dto = entry.getValue();
            if (DTOEnv.isValidate(dto)) {
                // Entries are changed in place; the ConcurrentHashMap iterator does not throw on
                // concurrent modification.
                dto.env = env;
            }
        }
        EnvPreferences.getInstance().putString(envDataKey, JsonUtils.toJson(envMap));
    }

    public String getDefaultEnv(String projectName) {
        // Example: fetchEnv("pay") empty and allDefaultTag "test" gives "test"; both empty gives
        // "online".
        String defaultEnv = RemoteEnvSource.fetchEnv(projectName);
        if (TextUtils.isEmpty(defaultEnv)) {
            defaultEnv = allDefaultTag;
        }
        EnvLogger.log("projectName:" + projectName + " getDefaultEnv:" + defaultEnv);
        if (TextUtils.isEmpty(defaultEnv)) {
            defaultEnv = "online";
        }
        return defaultEnv;
    }

    public static void setDataChangeCallback(Callback callback) {
        dataChangeCallback = callback;
    }

    public static Callback getDataChangeCallback() {
        return dataChangeCallback;
    }
}
