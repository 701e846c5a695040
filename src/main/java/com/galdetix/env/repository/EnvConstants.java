/*
 * Environment keys and special names shared by the selection store, the dialogs and the settings
 * screen.
 */
package com.galdetix.env.repository;

public class EnvConstants {

    public static final String ENV_ST1 = "st1";
    public static final String ENV_ST2 = "st2";
    public static final String ENV_ST3 = "st3";
    public static final String ENV_ONLINE = "online";
    public static final String ENV_DEFAULT = ENV_ONLINE;

    /**
     * Placeholder env of the custom row; DialogEnvFragment refuses to save it.
     */
    public static final String CUSTOM_ENV = "#custom#";

    public static final String ONE_KEY_PROJECT = "one_key";
}
