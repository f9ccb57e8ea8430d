/*
 * Stand-in for the platform interface com.android.internal.util.Predicate, which older Android
 * releases had and ACRA 4.9.2 (LogCatCollector, IOUtils) implements; newer releases, and so the
 * android-all jar this app runs on under Robolectric, no longer have it.
 */
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
