/*
 * Turns logging switches on or off by reflection on static boolean fields, mainly those of Log.
 * setupLogs passes a fixed list of Log field names to enableLogFromFilePresence. That method sets
 * a field to true when a marker file named after the class and the field exists in a directory
 * under the data files path. enableLog and logEnabled write or read any Log field by its name.
 */
package com.obsatro.navui.api.util;

import java.io.File;

public class LogUtils {

    private static final String LOG_ENABLE_DIR = "/NavAppLogEnable/";
    private static final String TAG = "LogUtils";

    public static void enableLogFromFilePresence(Class<?> source, String fieldName, File dir) {
        // The marker name is the simple class name, a dot and the field name, for example Log.V or
        // Log.MEM.
        File f = new File(dir, source.getSimpleName() + "." + fieldName);
        if (f.exists()) {
            try {
                // Passing null as the target works because the fields are static; a present marker
                // only ever sets true and never clears a switch.
                source.getDeclaredField(fieldName).setBoolean(null, true);
            } catch (NoSuchFieldException e) {
                // The error is logged only while Log.E is set, since Log.e would otherwise report
                // a call at a disabled level.
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                            + source.getSimpleName() + ". Field does not exist.");
                }
            } catch (IllegalAccessException e) {
                if (Log.E) {
                    Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                            + source.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
                }
            }
        }
    }

    public static void enableLog(String fieldName, boolean aEnable) {
        try {
            Log.class.getDeclaredField(fieldName).setBoolean(null, aEnable);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                        + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                        + Log.class.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
            }
        }
    }

    public static boolean logEnabled(String fieldName) {
        try {
            return Log.class.getDeclaredField(fieldName).getBoolean(null);
        } catch (NoSuchFieldException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                        + Log.class.getSimpleName() + ". Field does not exist.");
            }
        } catch (IllegalAccessException e) {
            if (Log.E) {
                Log.e(TAG, "Cannot enable log field: " + fieldName + "in class: "
                        + Log.class.getSimpleName() + ". Field cannot be modified due to IllegalAccessException.");
            }
        }

        // Any lookup or access failure falls through to here, so a misspelled name reads as
        // disabled.
        return false;
    }

    private static String getDataFilesDir() {
        return "/mnt/sdcard/ttndata/files/";
    }

    /**
     * Enables the log flags whose marker files exist in the log enable directory.
     */
    public static void setupLogs() {
        // D, I, W, E and MSC are absent from this list, so their initial values stand; only
        // switches that start false can be turned on here.
        final File logEnableDir = new File(getDataFilesDir(), LOG_ENABLE_DIR);
        enableLogFromFilePresence(Log.class, "V", logEnableDir);
        enableLogFromFilePresence(Log.class, "P", logEnableDir);
        enableLogFromFilePresence(Log.class, "MEM", logEnableDir);
        enableLogFromFilePresence(Log.class, "ENTRY", logEnableDir);
        enableLogFromFilePresence(Log.class, "EXIT", logEnableDir);
        enableLogFromFilePresence(Log.class, "INVALID_LOG_EXCEPTION", logEnableDir);
        enableLogFromFilePresence(Log.class, "JSON", logEnableDir);
        enableLogFromFilePresence(Log.class, "REFLECTION_VERBOSE", logEnableDir);
    }
}
