/*
 * Collects string keys and names shared by the reflection layer: JSON keys for packed method
 * calls, exception details and data objects, fully qualified class and package names kept as text,
 * and API level thresholds.
 */
package com.obsatro.navapp.internals;

public class ReflectionConstants {
    static final String JSON_KEY_METHOD_NAME = "method";
    static final String JSON_KEY_ARGS = "args";
    static final String JSON_KEY_VALUE = "val";
    static final String JSON_KEY_TYPE = "type";
    static final String JSON_KEY_INTERFACE = "interface";
    static final String JSON_KEY_REQUEST_ID = "request-id";
    static final String JSON_KEY_EXCEP_TYPE = "excep_type";
    static final String JSON_KEY_EXCEP_MSG = "excep_msg";
    static final String JSON_KEY_EXCEP_ST = "excep_stack";
    static final String JSON_KEY_EXCEP_ST_TOT = "ste_total";
    static final String JSON_KEY_EXCEP_ST_CLZ = "clz";
    static final String JSON_KEY_EXCEP_ST_MET = "met";
    static final String JSON_KEY_EXCEP_ST_FIL = "fil";
    static final String JSON_KEY_EXCEP_ST_LIN = "lin";
    /**
     * Read by DataObjectInvocationHandler for equals and hashCode, where a missing uid reads as 0.
     */
    static final String JSON_KEY_UID = "uid";
    /**
     * Written into data objects by DataObjectInvocationHandler when their level supports the new
     * protocol.
     */
    static final String JSON_KEY_API_LEVEL = "api_level";
        
    static final String CLASS_NAME_STRING = "java.lang.String";
    static final String CLASS_NAME_PROXY_CALLBACK_LISTENER = "com.obsatro.navapp.internals.ProxyCallbackListener";
    static final String CLASS_NAME_LISTENER_INVOCATION_HANDLER = "com.obsatro.navapp.internals.ListenerInvocationHandler";
    /**
     * Ends with a dot, so a simple class name can be appended to form a full name.
     */
    static final String COMPATIBILITY_PACKAGE_NAME = "com.obsatro.navapp.compatibility.apilevel1.";
    /**
     * Both thresholds are 3 and are kept as separate constants.
     */
    static final int API_LEVEL_THAT_DO_NOT_NEED_FILTERING = 3;
    static final int API_LEVEL_WITH_NEW_PROTOCOL = 3;
    static final String PACKAGE_NAME_APIKIT_IMPL = "com.obsatro.navui.sigapikit.impl";
    static final String PACKAGE_NAME_INTERNALS = "com.obsatro.navapp.internals";

}
