package com.galdetix.env.repository.model;

/**
 * One registered project and its environment, kept as JSON in the cache.
 */
public class DTOEnv extends DTOBaseModel {
    /**
     * Plain public fields with no setters; any of them may be null.
     */
    public String name;
    public String projectName;
    public String env;
}
