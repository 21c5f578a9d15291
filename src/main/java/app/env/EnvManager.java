/*
 * Holds the process-wide list of selectable environments and records which one is chosen. Five
 * items are built once in the constructor: three test environments, online, and a trailing custom
 * entry. envNames lists the four fixed env keys in the same order as the first four items, so an
 * index from envNames also locates the matching item. selectEnv clears every flag, selects one
 * item, stores the env string and returns the shared filteredEnvItems list.
 */
package app.env;

import app.env.constants.EnvConstants;

import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.ArrayList;
import java.util.List;

public class EnvManager {
    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked first check also
     * sees the fully built lists.
     */
    public static volatile EnvManager instance;
    public final List<DTOEnvItem> envItems;
    public String selectedEnv;
    public final List<String> envNames;
    /**
     * Cleared and refilled on every selectEnv call, so callers holding the returned list see it
     * change on later selections.
     */
    public final List<DTOEnvItem> filteredEnvItems;

    /**
     * Double-checked locking: the lock is only taken while instance is still null, and the second
     * check stops two racing threads from each building one.
     */
    public static EnvManager getInstance() {
        if (instance == null) {
            synchronized (EnvManager.class) {
                if (instance == null) {
                    instance = new EnvManager();
                }
            }
        }
        return instance;
    }

    public EnvManager() {
        this.envItems = new ArrayList<>();
        this.envNames = new ArrayList<>();
        envItems.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST1).setEnv(EnvConstants.ENV_ST1).setViewType(0));
        envItems.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST2).setEnv(EnvConstants.ENV_ST2).setViewType(0));
        envItems.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST3).setEnv(EnvConstants.ENV_ST3).setViewType(0));
        // Only this item and the custom one show a display name that differs from their env key;
        // the custom item alone uses view type 1.
        envItems.add(new DTOEnvItem().setEnvName("线上").setEnv(EnvConstants.ENV_ONLINE).setViewType(0));
        envItems.add(new DTOEnvItem().setEnvName("自定义:").setEnv(EnvConstants.ENV_CUSTOM).setViewType(1));
        envNames.add(EnvConstants.ENV_ST1);
        envNames.add(EnvConstants.ENV_ST2);
        envNames.add(EnvConstants.ENV_ST3);
        envNames.add(EnvConstants.ENV_ONLINE);

        filteredEnvItems = new ArrayList<>();
    }

    public String getSelectedEnv() {
        return selectedEnv;
    }

    /**
     * Example: "st2" is found at index 1 and the second item is selected. "dev-x" or null gives
     * indexOf -1, so the last (custom) item is selected and its env becomes that value.
     */
    public List<DTOEnvItem> selectEnv(String env) {
        int envIndex = envNames.indexOf(env);
        if (envIndex < 0 || envIndex >= envItems.size()) {
            envIndex = envItems.size() - 1;
        }
        for (DTOEnvItem item : envItems) {
            // Items that DTOBaseModel.isValidate rejects are skipped and keep their previous
            // selected flag.
            if (!DTOBaseModel.isValidate(item)) {
                continue;
            }
            item.setSelected(false);
        }
        filteredEnvItems.clear();
        filteredEnvItems.addAll(envItems);
        // The list holds the same item objects as envItems, so this mutates the stored item as
        // well.
        filteredEnvItems.get(envIndex).setSelected(true).setEnv(env);
        setSelectedEnv(env);
        return filteredEnvItems;
    }

    public void setSelectedEnv(String selectedEnv) {
        this.selectedEnv = selectedEnv;
    }
}
