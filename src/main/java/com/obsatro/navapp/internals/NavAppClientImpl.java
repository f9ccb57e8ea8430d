/*
 * Implements the client entry point by routing every manager interface through one shared
 * ClientInvocationHandler. The constructor sets up logging, creates that handler from the context
 * and error callback, then builds a proxy for each of the six interfaces, and the getters return
 * those prebuilt proxies. close shuts the shared handler behind all of them. makeRouteable instead
 * builds a local Routeable data object stamped with this library's API level.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.Debug;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripEventManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.Utils;
import com.obsatro.navui.api.util.Log;
import com.obsatro.navui.api.util.LogUtils;

import java.lang.reflect.Proxy;

public class NavAppClientImpl implements NavAppClient {
    private static final String TAG = "NavAppClientImpl";
    private final Utils mUtils;
    private final TripManager mTripManager;
    private final LocationManager mLocationManager;
    private final GeoCoder mGeoCoder;
    private final TripEventManager mTripEventManager;
    private final Debug mDebug;

    public NavAppClientImpl(Context context, ErrorCallback errorCallback) {
        if (Log.D) {
            Log.d(TAG,"constructor");
        }

        LogUtils.setupLogs();

        // Must be assigned before the proxies below, since createProxyInstance passes this field;
        // declaring the field at the end of the class does not change that order.
        mClientInvocationHandler = new ClientInvocationHandler(context, errorCallback);

        // Each proxy is made once, so every getter call returns the same instance.
        mUtils = (Utils)createProxyInstance(Utils.class);
        mTripManager = (TripManager)createProxyInstance(TripManager.class);
        mLocationManager = (LocationManager)createProxyInstance(LocationManager.class);
        mGeoCoder = (GeoCoder)createProxyInstance(GeoCoder.class);
        mTripEventManager = (TripEventManager)createProxyInstance(TripEventManager.class);
        mDebug = (Debug)createProxyInstance(Debug.class);
    }

    @Override
    public void close() {
        if (Log.D) {
            Log.d(TAG,"close");
        }
        mClientInvocationHandler.close();
    }

    @Override
    public Utils getUtils() {
        return mUtils;
    }

    @Override
    public TripManager getTripManager() {
        return mTripManager;
    }

    @Override
    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    @Override
    public GeoCoder getGeoCoder() {
        return mGeoCoder;
    }

    @Override
    public TripEventManager getTripEventManager() {
        return mTripEventManager;
    }

    @Override
    public Debug getDebug() { return mDebug; }

    @Override
    public Routeable makeRouteable(double latitude, double longitude) {
        // Built locally as a Data proxy rather than through the client handler, using the
        // compiled-in API level.
        return NavAppClientUtils.makeRouteable(latitude, longitude, Build.Version.API_LEVEL);
    }

    /**
     * Uses the interface's own class loader so the proxy type is visible wherever that interface
     * is.
     */
    private Object createProxyInstance(Class<?> interfaceClass) {
        ClassLoader classLoader = interfaceClass.getClassLoader();
        return Proxy.newProxyInstance(classLoader, new Class[]{interfaceClass}, mClientInvocationHandler);
    }

    private final ClientInvocationHandler mClientInvocationHandler;
}
