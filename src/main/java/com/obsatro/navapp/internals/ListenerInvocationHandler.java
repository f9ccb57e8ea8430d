/*
 * Turns calls on a listener interface proxy into JSON messages. Each call other than toString,
 * equals or hashCode is packed with the client request id, arguments and API level and passed to a
 * ProxyCallbackListener as an ApiMessage. toString, equals and hashCode are answered locally from
 * the interface type and request id, so two proxies for the same interface and request compare
 * equal and hash alike.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class ListenerInvocationHandler implements InvocationHandler {
    private static final String TAG = "ListenerInvocationHandler";
    /**
     * Identifies the client request that this listener belongs to; it is stamped on every packed
     * message.
     */
    private final int mClientRequestId;
    private final ProxyCallbackListener mProxyCallbackListener;
    private final Class<?> mTypeClass;
    private final int mClientApiLevel;

    public ListenerInvocationHandler(int requestId, ProxyCallbackListener proxyCallbackListener, Class<?> typeClass, int clientApiLevel) {
        mClientRequestId = requestId;
        mProxyCallbackListener = proxyCallbackListener;
        mTypeClass = typeClass;
        mClientApiLevel = clientApiLevel;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        if (Log.V) {
            Log.v(TAG,"invoke m["+methodName+"]");
        }

        if (methodName.equals("toString")) {
            return invokeToString();
        }

        if (methodName.equals("equals")) {
            return invokeEquals(args);
        }

        if (methodName.equals("hashCode")) {
            return invokeHashCode();
        }

        // Pack the call as a JSON message and hand it to the proxy callback listener
        JSONObject messageObject = ReflectionObjectBuilder.packJSONObject(mClientRequestId , method, args, true, mClientApiLevel);
        // onReady returns nothing back, so each forwarded call returns null to the proxy caller.
        ApiMessage apiMessage = new ApiMessage(messageObject.toString());
        mProxyCallbackListener.onReady(apiMessage);
        return null;
    }

    /**
     * Combines the request id and the type name, e.g. request id 5 gives 17*31+5 = 532, then
     * 532*31 plus the type string's hash, matching the two fields that equals compares.
     */
    private Object invokeHashCode() {
        int hash = 17;
        hash = (hash * 31) + mClientRequestId;
        hash = (hash * 31) + mTypeClass.toString().hashCode();

        return hash;
    }

    /**
     * Only the interface type, compared by reference, and the request id decide equality; the
     * callback listener and API level are ignored.
     */
    private Object invokeEquals(Object[] args) {
        // Anything other than a proxy backed by a ListenerInvocationHandler is not equal.
        Object other = args[0];
        if (other == null || !Proxy.isProxyClass(other.getClass())
                || !(Proxy.getInvocationHandler(other) instanceof ListenerInvocationHandler)) {
            return false;
        }
        ListenerInvocationHandler listenerInvocationHandler1 = (ListenerInvocationHandler) Proxy.getInvocationHandler(other);
        ListenerInvocationHandler listenerInvocationHandler2 = this;

        // first check if same interface
        if (listenerInvocationHandler1.mTypeClass != listenerInvocationHandler2.mTypeClass) {
            if (Log.V) {
                Log.v(TAG, "not equal (different class-types)");
            }
            return false;
        }
        // check if same request id
        if (listenerInvocationHandler1.mClientRequestId != listenerInvocationHandler2.mClientRequestId) {
            if (Log.V) {
                Log.v(TAG, "not equal (different request-ids)");
            }
            return false;
        }

        if (Log.V) {
            Log.v(TAG, "objects are equal");
        }
        return true;
    }

    private Object invokeToString() {
        return "ListenerInvocationHandler type[" + mTypeClass.getName() + "] requestId[" + mClientRequestId + "]";
    }
}
