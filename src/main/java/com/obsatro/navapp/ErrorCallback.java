/*
 * Receives each error ClientInvocationHandler reports: send failures, disconnects, app exceptions.
 */
package com.obsatro.navapp;

public interface ErrorCallback {
    void onError(NavAppError error);
}
