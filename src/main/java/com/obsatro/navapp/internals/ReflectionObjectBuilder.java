package com.obsatro.navapp.internals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packs a call as the message ReflectionInvoker reads: interface, method, request id, the
 * caller's API level and the arguments, each as {declared type name: value}.
 */
public class ReflectionObjectBuilder {

    /**
     * A request and a reply are packed alike; a listener argument only marks its place, the other
     * side puts its own listener there.
     */
    public static JSONObject packJSONObject(int requestId, Method method, Object[] args, boolean isReply, int apiLevel) throws JSONException {
        JSONObject message = new JSONObject();
        message.put(ReflectionConstants.JSON_KEY_INTERFACE, method.getDeclaringClass().getName());
        message.put(ReflectionConstants.JSON_KEY_METHOD_NAME, method.getName());
        message.put(ReflectionConstants.JSON_KEY_REQUEST_ID, requestId);
        message.put(ReflectionConstants.JSON_KEY_API_LEVEL, apiLevel);

        JSONArray jsonArgs = new JSONArray();
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            Object value = ReflectionUtils.isListener(types[i].getName()) ? requestId : args[i];
            jsonArgs.put(new JSONObject().put(types[i].getName(), packValue(value)));
        }
        message.put(ReflectionConstants.JSON_KEY_ARGS, jsonArgs);
        return message;
    }

    private static Object packValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (ReflectionUtils.isDataClass(value.getClass())) {
            return dataHandler(value).getData();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object element : (Collection<?>) value) {
                // Elements carry their own type; a data proxy is named by its data interface.
                String type = (element == null) ? ReflectionConstants.CLASS_NAME_STRING
                        : ReflectionUtils.isDataClass(element.getClass()) ? dataHandler(element).getDataClass().getName()
                        : element.getClass().getName();
                array.put(new JSONObject().put(type, packValue(element)));
            }
            return array;
        }
        return value;
    }

    private static DataObjectInvocationHandler dataHandler(Object data) {
        return (DataObjectInvocationHandler) Proxy.getInvocationHandler(data);
    }
}
