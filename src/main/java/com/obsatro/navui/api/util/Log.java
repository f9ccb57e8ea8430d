/*
 * Wraps android.util.Log behind public static boolean switches, one per kind of message, which
 * callers test before calling the matching method and which LogUtils can flip by reflection. Each
 * logging method checks its own switch and reports a disabled call through failedValidityCheck. It
 * then logs anyway, unless that check throws. logWithBackoff is a separate helper that thins out
 * repeated messages.
 */
package com.obsatro.navui.api.util;

@SuppressWarnings("unused")
public final class Log {

    /*
     * Enable or disable log levels
     */
    public static boolean V;
    public static boolean D = true;
    public static boolean I = true;
    public static boolean W = true;
    public static boolean E = true;
    public static boolean P;
    public static boolean MEM;
    public static boolean ENTRY;
    /**
     * Copies D once, when the class is initialised, so later changes to D do not change MSC.
     */
    public static boolean MSC = D;
    public static boolean JSON;
    public static boolean EXIT;
    public static boolean INVALID_LOG_EXCEPTION;
    public static boolean REFLECTION_VERBOSE;

    public static final String LOG_INTERNAL_TAG = "Log";

    public static final void v(String tag, String msg) {
        if (!V) {
            // Reporting does not suppress the call: when INVALID_LOG_EXCEPTION is false, the error
            // is written and the message below is still logged.
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, msg);
    }

    public static final void v(String tag, String msg, Throwable tr) {
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }
        android.util.Log.v(tag, msg, tr);
    }

    public static final void d(String tag, String msg) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, msg);
    }

    public static final void d(String tag, String msg, Throwable tr) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }
        android.util.Log.d(tag, msg, tr);
    }

    public static final void i(String tag, String msg) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, msg);
    }

    public static final void i(String tag, String msg, Throwable tr) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }
        android.util.Log.i(tag, msg, tr);
    }

    public static final void w(String tag, String msg) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, msg);
    }

    public static final void w(String tag, String msg, Throwable tr) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }
        android.util.Log.w(tag, msg, tr);
    }

    public static final void e(String tag, String msg) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, msg);
    }

    public static final void e(String tag, String msg, Throwable tr) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }
        android.util.Log.e(tag, msg, tr);
    }

    public static final void entry(String tag, String msg) {
        if (!ENTRY) {
            failedValidityCheck("Trying to log when ENTRY is disabled");
        }
        // Entry and exit traces go out at Android debug priority, marked with [>] or [<], whatever
        // the D switch holds.
        android.util.Log.d(tag, "[>] " + msg);
    }

    public static final void exit(String tag, String msg) {
        if (!EXIT) {
            failedValidityCheck("Trying to log when EXIT is disabled");
        }
        android.util.Log.d(tag, "[<] " + msg);
    }

    public static final void msc(String tag,String from, String to, String msg) {
        if (!MSC) {
            failedValidityCheck("Trying to log when MSC is disabled");
        }
        Thread t = Thread.currentThread();
        // Appends the current thread's id and name inside the label. For example, from A, to B and
        // msg go on thread 1 named main give msc: A => B [label="go[1,main]"];
        android.util.Log.d(tag, "msc: " + from + " => " + to +" [label=\""+msg+"["+t.getId()+","+t.getName()+"]\"];");
    }

    public static final void p(String tag, String msg) {
        if (!P) {
            failedValidityCheck("Trying to log when PROGRAMMING ERROR is disabled");
        }
        android.util.Log.w(tag, msg);
    }

    public static final void mem(String tag, String msg) {
        if (!MEM) {
            failedValidityCheck("Trying to log when MEM is disabled");
        }
        android.util.Log.d(tag, "[<] " + msg);
    }

    /**
     * Decide whether to do logging, given that a logging operation has been called count times and wants to produce
     * logging with some backoff.
     *
     * Counts up to min always log; counts below max log only at powers of two; from max on,
     * only multiples of max log.
     *
     * @param count
     * @param min
     * @param max
     * @return true if a logging should be done; false otherwise.
     */
    public static final boolean logWithBackoff(int count, int min, int max) {
        // Masking clears the sign bit, so a counter that wrapped past Integer.MAX_VALUE, such as
        // -2147483640, becomes 8 and keeps following the schedule.
        int unsigned = count&0x7fffffff; // Drop top bit to correct wrapping, convert to unsigned, so we work with positive powers of 2.
        // With min 4 and max 64: count 3 logs, 8 logs as a power of two, 12 and 100 do not, and
        // 128 logs as a multiple of 64.
        if (unsigned <= min) {
            return true;
        } else if (unsigned < max) {
            // n & (n-1) clears the lowest set bit, so the result is zero only when exactly one bit
            // is set, that is, when n is a power of two.
            return ((unsigned & (unsigned-1)) == 0);
        } else {
            // max must be non-zero on this branch, otherwise the modulo throws
            // ArithmeticException.
            return (unsigned%max) == 0;
        }
    }

    /**
     * This utility class cannot be instantiated.
     */
    private Log() {
        // Throwing here also blocks creating an instance through reflection, not only through the
        // private modifier.
        throw new AssertionError();
    }

    private static void failedValidityCheck(String message) {

        // When this switch is set, each call at a disabled level becomes an IllegalStateException,
        // so the misuse fails at the call site instead of only being logged under the tag Log.
        if (INVALID_LOG_EXCEPTION) {
            throw new IllegalStateException(message);
        }
        android.util.Log.e(LOG_INTERNAL_TAG, message);
    }
}
