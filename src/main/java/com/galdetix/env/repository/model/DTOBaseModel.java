package com.galdetix.env.repository.model;

/**
 * Base of the switcher's data models: a model is usable only when it is present and available.
 */
public abstract class DTOBaseModel {

    public abstract boolean isAvailable();

    /**
     * A null model counts as invalid instead of throwing.
     */
    public static boolean isValidate(DTOBaseModel model) {
        return model != null && model.isAvailable();
    }
}
