package com.galdetix.env.repository.model;

/**
 * Base of the switcher's data models.
 */
public class DTOBaseModel {

    /**
     * A model is usable when it is there.
     */
    public static boolean isValidate(Object model) {
        // Only a null check: a model whose fields are all null still counts as valid.
        return model != null;
    }
}
