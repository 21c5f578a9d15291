package com.zendevan.library1.model;

import java.io.Serializable;
import java.util.List;

/**
 * Login type names: the top tabs first, then the footer icons.
 */
public class LoginPriorityModel implements Serializable {
    /**
     * Either list may be null, and may repeat a type name.
     */
    public List<String> topTab;
    public List<String> footIcon;
}
