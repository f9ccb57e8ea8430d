package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type and message helpers shared by ReflectionInvoker and DataObjectInvocationHandler.
 */
class ReflectionUtils {

    private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();
    static {
        for (Class<?> clz : new Class<?>[]{int.class, double.class, long.class, boolean.class, float.class, byte.class, short.class, char.class}) {
            PRIMITIVES.put(clz.getName(), clz);
        }
    }
    private static final List<Class<?>> WRAPPERS = Arrays.<Class<?>>asList(Integer.class, Double.class, Long.class, Boolean.class, Float.class, Byte.class, Short.class, Character.class);

    static String getInterfaceName(JSONObject message) {
        return message.optString(ReflectionConstants.JSON_KEY_INTERFACE, null);
    }

    static String getMethodName(JSONObject message) {
        return message.optString(ReflectionConstants.JSON_KEY_METHOD_NAME, null);
    }

    static int getRequestId(JSONObject message) {
        return message.optInt(ReflectionConstants.JSON_KEY_REQUEST_ID);
    }

    /**
     * Calls the request monitor's first no-argument method that returns the named interface, e.g.
     * getGeoCoder() for com.obsatro.navapp.GeoCoder. Null when it has none.
     */
    static Object getInterfaceImplFromObject(Object requestMonitor, String interfaceName) throws Throwable {
        for (Method method : requestMonitor.getClass().getMethods()) {
            if (method.getParameterTypes().length == 0 && method.getReturnType().getName().equals(interfaceName)) {
                return invokeMethod(method, requestMonitor, null);
            }
        }
        return null;
    }

    /** "com.obsatro.navapp.GeoCoder" gives "GeoCoder". */
    static String extractClassName(String fullClassName) {
        return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    }

    /** The host implements interface X in class X + "Impl" of its implementation package. */
    static String constructFullClassNameImpl(String packageName, String className) {
        return packageName + "." + className + "Impl";
    }

    /**
     * Primitive names give the primitive class; any other name must be a binary class name, such
     * as com.obsatro.navapp.Trip$PlanListener.
     */
    static Class<?> getClassFromName(String name) {
        Class<?> primitive = PRIMITIVES.get(name);
        if (primitive != null) {
            return primitive;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NavAppInternalException("Class[" + name + "] not found", e);
        }
    }

    /** Throws what the invoked method throws. */
    static Object invokeMethod(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static boolean isListener(String typeName) {
        return typeName.endsWith("Listener");
    }

    static boolean isPrimitiveOrStringClass(Class<?> clz) {
        return clz.isPrimitive() || clz == String.class;
    }

    /** True for the data interfaces and for proxies over them. */
    static boolean isDataClass(Class<?> clz) {
        return Data.class.isAssignableFrom(clz);
    }

    static boolean isCollectionClass(Class<?> clz) {
        return Collection.class.isAssignableFrom(clz);
    }

    static boolean isEnumClass(Class<?> clz) {
        return clz.isEnum();
    }

    static boolean isJsonClass(Class<?> clz) {
        return JSONObject.class.isAssignableFrom(clz);
    }

    static boolean isPrimitiveWrapper(Class<?> clz) {
        return WRAPPERS.contains(clz);
    }

    /** An interface type gets a HashSet for a Set and an ArrayList otherwise. */
    static Object createCollection(Class<?> clz) {
        if (clz.isInterface()) {
            return Set.class.isAssignableFrom(clz) ? new HashSet<Object>() : new ArrayList<Object>();
        }
        try {
            return clz.newInstance();
        } catch (Exception e) {
            throw new NavAppInternalException("Can't create collection[" + clz.getName() + "]", e);
        }
    }

    @SuppressWarnings("unchecked")
    static void addObjectToCollection(Object collection, Object object) {
        ((Collection<Object>) collection).add(object);
    }

    /** A data object with a uid and an api_level of the new protocol. */
    static boolean dataObjectWithNewProtocol(JSONObject data) {
        return data.has(ReflectionConstants.JSON_KEY_UID) && data.has(ReflectionConstants.JSON_KEY_API_LEVEL)
                && clientSupportsNewProtocol(dataObjectProtocolVersion(data));
    }

    static int dataObjectProtocolVersion(JSONObject data) {
        return data.optInt(ReflectionConstants.JSON_KEY_API_LEVEL);
    }

    static boolean clientSupportsNewProtocol(int apiLevel) {
        return apiLevel >= ReflectionConstants.API_LEVEL_WITH_NEW_PROTOCOL;
    }

    /** The data class's own method of that name, else the one all Info classes share. */
    static Method getMethodOrInfoClassMethod(Class<?> clz, String name) throws NoSuchMethodException {
        for (Method method : clz.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        for (Method method : getInfoClassMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException("Method[" + name + "] not found in class[" + clz.getName() + "]");
    }

    /**
     * An attribute getter of an Info class takes a String key, e.g. getAttribute(String key), and
     * reads that key from the nested object kept under its own name.
     */
    static boolean isMethodInfoClassAttributeGetter(Class<?> clz, String methodName) {
        if (!isInfoClass(clz)) {
            return false;
        }
        for (Method method : clz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(methodName) && types.length > 0 && types[0] == String.class) {
                return true;
            }
        }
        return false;
    }

    /** Info classes are the data classes named ...Info. */
    static boolean isInfoClass(Class<?> clz) {
        return isDataClass(clz) && clz.getSimpleName().endsWith("Info");
    }

    /** The methods all Info classes share are those of their base, Data. */
    static Method[] getInfoClassMethods() {
        return Data.class.getDeclaredMethods();
    }

    /** The type of each {type: value} argument, read from its first key. */
    static Class<?>[] getMethodParamsTypes(JSONArray args) {
        Class<?>[] types = new Class<?>[args.length()];
        for (int i = 0; i < types.length; i++) {
            try {
                Iterator<String> keys = args.getJSONObject(i).keys();
                types[i] = getClassFromName(keys.next());
            } catch (JSONException e) {
                throw new NavAppInternalException("Malformatted argument[" + i + "]", e);
            }
        }
        return types;
    }

    static boolean isMethodGetter(String methodName) {
        return methodName.startsWith("get");
    }

    static boolean isMethodSetter(String methodName) {
        return methodName.startsWith("set");
    }

    static boolean isTypeNamePrimitive(String typeName) {
        return PRIMITIVES.containsKey(typeName);
    }

    static void addUidToDataObject(JSONObject data, int uid) {
        try {
            data.put(ReflectionConstants.JSON_KEY_UID, uid);
        } catch (JSONException e) {
            throw new NavAppInternalException("JSONException when adding uid", e);
        }
    }

    /** Equal when both hold the same keys with the same values. */
    static boolean compareTwoDataObjects(Data data1, Data data2) {
        JSONObject json1 = ((DataObjectInvocationHandler) Proxy.getInvocationHandler(data1)).getData();
        JSONObject json2 = ((DataObjectInvocationHandler) Proxy.getInvocationHandler(data2)).getData();
        if (json1.length() != json2.length()) {
            return false;
        }
        Iterator<String> keys = json1.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!String.valueOf(json1.opt(key)).equals(String.valueOf(json2.opt(key)))) {
                return false;
            }
        }
        return true;
    }
}
