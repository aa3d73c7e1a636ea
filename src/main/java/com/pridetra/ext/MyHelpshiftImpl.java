package com.pridetra.ext;

import java.util.HashMap;

/**
 * Keeps the customer-support properties (Country, Language, Version) for the support screens.
 */
public class MyHelpshiftImpl {

    /**
     * Static, so the properties are shared process-wide, and a repeated key replaces its earlier
     * value.
     */
    private static final HashMap<String, String> mProperties = new HashMap<>();

    public static void addProperty(String strKey, String strValue) {
        mProperties.put(strKey, strValue);
    }
}
