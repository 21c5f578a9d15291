package com.galdetix.env.repository.model;

/**
 * One row of the environment picker; viewType 0 is a fixed entry, 1 the custom one.
 */
public class DTOEnvItem extends DTOBaseModel {
    public String envName;
    public String env;
    public boolean selected;
    /**
     * 0 for a fixed entry, 1 for the custom one.
     */
    public int viewType;

    /**
     * Each setter returns this, so a row can be built in one chained expression.
     */
    public DTOEnvItem setEnvName(String envName) {
        this.envName = envName;
        return this;
    }

    public DTOEnvItem setEnv(String env) {
        this.env = env;
        return this;
    }

    public DTOEnvItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public DTOEnvItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
