/*
 * String constants shared across the app: the Paper storage keys for the user and the language,
 * the user type code that marks a mechanic, and other flag and folder names.
 */
package com.valbelix.remap.constants;

public interface Constants {
    String MECHANIC_TYPE = "RET";
    String KEY_USER = "user";
    String KEY_LANGUAGE = "selected_langauge";
    String IS_OTS = "is_oneTimeService";
    String DOC_FOLDER = "RE_Loyalty";
    String IS_VERIFY = "is_verify";
    String OTS = "OneTimeService";
}
