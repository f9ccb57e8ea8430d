/*
 * Every proxied manager call reaches invoke, which numbers it, stores any listener argument under
 * that number and packs the call as JSON through ReflectionObjectBuilder. send either hands the
 * message to the service or parks it in mPending; onServiceConnected flushes the parked ones in
 * their call order. Replies come back through mReplyMessenger, and onReply routes them by request
 * id to the stored listener or to the error callback. mService and mPending are only touched under
 * this object's lock, while mListeners is a concurrent map because invoke may run on any thread
 * and onReply runs on the main thread.
 */
package com.obsatro.navapp.internals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The connection to the navigation app. It binds to the app's service (ACTION_BIND in package
 * NAVAPP_PACKAGE), which returns a Messenger binder. Each manager call is sent to it as an
 * ApiMessage under KEY_MESSAGE in the Message data, with replyTo set to this client's Messenger;
 * the service sends every listener call and error back the same way. Calls made before the
 * connection is up wait until it is. Replies are handled on the main looper.
 */
public class ClientInvocationHandler implements InvocationHandler, ServiceConnection {
    private static final String TAG = "ClientInvocationHandler";
    public static final String NAVAPP_PACKAGE = "com.obsatro.navpad.navapp";
    public static final String ACTION_BIND = "com.obsatro.navapp.action.BIND_NAVAPP";
    /**
     * The same key serves both ways: invoke puts the request under it and onReply reads the reply
     * from it.
     */
    public static final String KEY_MESSAGE = "message";

    private final Context mContext;
    private final ErrorCallback mErrorCallback;
    /**
     * Starts at 0, so the first request gets id 1; incrementAndGet keeps ids distinct when calls
     * come from several threads.
     */
    private final AtomicInteger mLastRequestId = new AtomicInteger();
    // Listener of each request, by request id; replies carry that id.
    private final Map<Integer, Object> mListeners = new ConcurrentHashMap<>();
    /**
     * Messages sent while mService is null, in call order.
     */
    private final List<Message> mPending = new ArrayList<>();
    /**
     * Null before the first connection, after a disconnect and after close.
     */
    private Messenger mService;
    /**
     * Built on the main looper, so onReply and every listener call it makes run on the main
     * thread; invoke sets this Messenger as replyTo on each message.
     */
    private final Messenger mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onReply(message);
            return true;
        }
    }));

    public ClientInvocationHandler(Context context, ErrorCallback errorCallback) {
        mContext = context;
        mErrorCallback = errorCallback;
        // When bindService returns false the connection is unbound and the constructor throws, so
        // no client is made.
        if (!context.bindService(new Intent(ACTION_BIND).setPackage(NAVAPP_PACKAGE), this, Context.BIND_AUTO_CREATE)) {
            context.unbindService(this);
            throw new NavAppInternalException("Can't bind to the NavApp service");
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // toString, equals and hashCode run on this handler itself instead of being sent as
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        int requestId = mLastRequestId.incrementAndGet();
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // Only parameters whose type name ends in Listener are kept; the reply carries the
            // request id that finds them again.
            if (ReflectionUtils.isListener(types[i].getName())) {
                mListeners.put(requestId, args[i]);
            }
        }
        // Listener arguments are packed as the request id, not as objects.
        JSONObject request = ReflectionObjectBuilder.packJSONObject(requestId, method, args, false, Build.Version.API_LEVEL);
        if (Log.D) {
            Log.d(TAG, "invoke request[" + request + "]");
        }
        Message message = Message.obtain();
        message.getData().putParcelable(KEY_MESSAGE, new ApiMessage(request.toString()));
        message.replyTo = mReplyMessenger;
        send(message);
        // Results come only through listeners, so the call returns at once.
        return null;
    }

    /**
     * Synchronized with onServiceConnected, so a message can't be parked after the pending list
     * has been flushed.
     */
    private synchronized void send(Message message) {
        if (mService == null) {
            mPending.add(message);
            return;
        }
        try {
            mService.send(message);
        } catch (RemoteException e) {
            mErrorCallback.onError(new NavAppError("NavApp not reachable: " + e, android.util.Log.getStackTraceString(e)));
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        if (Log.D) {
            Log.d(TAG, "onServiceConnected [" + name + "]");
        }
        mService = new Messenger(service);
        // send runs again under the same lock; with mService now set, each message goes straight
        // to the service, in the order queued.
        for (Message message : mPending) {
            send(message);
        }
        mPending.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // After close() the connection was ended here, not lost: nothing to report.
        if (mService == null) {
            return;
        }
        // Later calls are parked again until onServiceConnected runs.
        mService = null;
        mErrorCallback.onError(new NavAppError("NavApp disconnected", ""));
    }

    /**
     * A reply is a listener call, handed to the listener of its request, or an error of the
     * navigation app (excep_type, excep_msg, excep_stack), handed to the error callback.
     */
    private void onReply(Message message) {
        Bundle data = message.getData();
        // Without this class loader the Bundle may not be able to unparcel the ApiMessage.
        data.setClassLoader(ApiMessage.class.getClassLoader());
        JSONObject reply = ((ApiMessage) data.getParcelable(KEY_MESSAGE)).getObject();
        if (Log.D) {
            Log.d(TAG, "onReply [" + reply + "]");
        }
        if (reply.has(ReflectionConstants.JSON_KEY_EXCEP_TYPE)) {
            StringBuilder stackTrace = new StringBuilder();
            JSONArray stack = reply.optJSONArray(ReflectionConstants.JSON_KEY_EXCEP_ST);
            for (int i = 0; stack != null && i < stack.length(); i++) {
                JSONObject element = stack.optJSONObject(i);
                stackTrace.append("\tat ").append(element.optString(ReflectionConstants.JSON_KEY_EXCEP_ST_CLZ)).append('.')
                        .append(element.optString(ReflectionConstants.JSON_KEY_EXCEP_ST_MET)).append('(')
                        .append(element.optString(ReflectionConstants.JSON_KEY_EXCEP_ST_FIL)).append(':')
                        .append(element.optInt(ReflectionConstants.JSON_KEY_EXCEP_ST_LIN)).append(")\n");
            }
            mErrorCallback.onError(new NavAppError(reply.optString(ReflectionConstants.JSON_KEY_EXCEP_TYPE) + ": "
                    + reply.optString(ReflectionConstants.JSON_KEY_EXCEP_MSG), stackTrace.toString()));
            return;
        }
        try {
            // The listener stays in mListeners, so later replies with the same id reach it too.
            ReflectionInvoker.invokeReply(reply, mListeners.get(ReflectionUtils.getRequestId(reply)), Build.Version.API_LEVEL);
        } catch (Throwable t) {
            if (Log.E) {
                Log.e(TAG, "invokeReply failed [" + reply + "]", t);
            }
            mErrorCallback.onError(new NavAppError("invokeReply failed: " + t, android.util.Log.getStackTraceString(t)));
        }
    }

    /**
     * Setting mService to null first makes a following onServiceDisconnected report nothing, and
     * clearing mListeners leaves late replies without a listener.
     */
    public synchronized void close() {
        mContext.unbindService(this);
        mService = null;
        mListeners.clear();
    }
}
