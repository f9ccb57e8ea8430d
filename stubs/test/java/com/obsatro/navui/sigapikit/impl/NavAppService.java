/*
 * Test stand-in for the navigation app (package com.obsatro.navpad.navapp), a host program that is
 * not part of this build. It plays the app's bound service for ClientInvocationHandler and answers
 * each request through ReflectionInvoker.invokeRequest with GeoCoderImpl and TripManagerImpl.
 */
package com.obsatro.navui.sigapikit.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.internals.ClientInvocationHandler;
import com.obsatro.navapp.internals.ProxyCallbackListener;
import com.obsatro.navapp.internals.ReflectionInvoker;
import com.obsatro.navui.api.ApiMessage;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavAppService extends Service {
    private static final AtomicInteger sLastUid = new AtomicInteger();
    private final GeoCoder mGeoCoder = new GeoCoderImpl();
    private final TripManager mTripManager = new TripManagerImpl();
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                onRequest(message.getData(), message.replyTo);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return true;
        }
    }));

    /**
     * Installs the navigation app in Robolectric's package manager and registers this service for
     * the client's bind intent. The client binds when it is made (MoRE.onCreate), so call this
     * before that.
     */
    public static void install(Application application) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = ClientInvocationHandler.NAVAPP_PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        Intent intent = new Intent(ClientInvocationHandler.ACTION_BIND).setPackage(ClientInvocationHandler.NAVAPP_PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(ClientInvocationHandler.NAVAPP_PACKAGE, NavAppService.class.getName()), new NavAppService().onBind(intent));
    }

    static int newUid() {
        return sLastUid.incrementAndGet();
    }

    public GeoCoder getGeoCoder() {
        return mGeoCoder;
    }

    public TripManager getTripManager() {
        return mTripManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Hands the request to its manager; listener calls go back to replyTo. A failing request is
     * answered with an error reply (excep_type, excep_msg, excep_stack, ste_total).
     */
    private void onRequest(Bundle data, final Messenger replyTo) throws Exception {
        data.setClassLoader(ApiMessage.class.getClassLoader());
        JSONObject request = ((ApiMessage) data.getParcelable(ClientInvocationHandler.KEY_MESSAGE)).getObject();
        try {
            ReflectionInvoker.invokeRequest(this, request, new ProxyCallbackListener() {
                @Override
                public void onReady(ApiMessage reply) {
                    send(replyTo, reply);
                }
            }, request.optInt("api_level"));
        } catch (Throwable t) {
            JSONArray stack = new JSONArray();
            for (StackTraceElement element : t.getStackTrace()) {
                stack.put(new JSONObject().put("clz", element.getClassName()).put("met", element.getMethodName())
                        .put("fil", element.getFileName()).put("lin", element.getLineNumber()));
            }
            send(replyTo, new ApiMessage(new JSONObject().put("request-id", request.optInt("request-id"))
                    .put("excep_type", t.getClass().getName()).put("excep_msg", t.getMessage())
                    .put("excep_stack", stack).put("ste_total", stack.length()).toString()));
        }
    }

    private static void send(Messenger replyTo, ApiMessage apiMessage) {
        Message message = Message.obtain();
        message.getData().putParcelable(ClientInvocationHandler.KEY_MESSAGE, apiMessage);
        try {
            replyTo.send(message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
