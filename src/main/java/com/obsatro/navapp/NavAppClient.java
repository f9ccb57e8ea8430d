package com.obsatro.navapp;

import android.content.Context;

import com.obsatro.navapp.internals.NavAppClientImpl;

/**
 * The connection to the navigation app and its managers. close() ends the connection for all of
 * them.
 */
public interface NavAppClient {
    void close();

    Utils getUtils();

    TripManager getTripManager();

    LocationManager getLocationManager();

    GeoCoder getGeoCoder();

    TripEventManager getTripEventManager();

    Debug getDebug();

    Routeable makeRouteable(double latitude, double longitude);

    class Factory {
        /**
         * Binds to the navigation app. Throws a RuntimeException when it can't be reached.
         */
        public static NavAppClient make(Context context, ErrorCallback errorCallback) {
            return new NavAppClientImpl(context, errorCallback);
        }
    }
}
