package com.ixtafen.lib.config;

/**
 * Static access to A/B test local parameters and plan names.
 */
public class ABTestBridge {
    
    /**
     * Sets a local test parameter value.
     */
    public static void setTestValue(String testName, String groupName, String value) {
        IxtafenABTest.setLocalParameter(testName, groupName, value);
    }

    /**
     * Returns the plan name for the given index.
     */
    public static String getTestGroup(int testIndex) {
        // testIndex is passed through unchanged; no range check is made here.
        return IxtafenABTest.planName(testIndex);
    }
}
