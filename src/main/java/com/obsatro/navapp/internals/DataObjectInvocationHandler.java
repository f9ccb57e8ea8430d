/*
 * Backs dynamic proxies of Data interfaces with one JSONObject. Calling a getter reads the entry
 * keyed by the getter's own name, and calling a setter writes that same entry. A handler starts
 * either empty with a caller-chosen API level or from a JSON string, in which case the level is
 * read from the JSON; createProxyInstance then exposes it as the interface. Getters convert stored
 * values to the declared return type, zero-filling missing primitives and, at newer protocol
 * levels, rebuilding nested JSON into child proxies or collections of them. equals and hashCode
 * rest on the uid entry, and setter is also called directly, as NavAppClientUtils does, to fill an
 * object before its proxy is handed out.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataObjectInvocationHandler implements InvocationHandler {

    private static final String TAG = "DataObjectInvocationHandler";

    /**
     * Holds every value: plain entries keyed by getter name such as "getLatitude", nested key maps
     * keyed by attribute getter name, plus the "uid" and "api_level" entries.
     */
    private final JSONObject mData;
    private final int mClientApiLevel;
    /**
     * Lazy cache for checkIfMethodExist; it stays null until the first existence check fills it.
     */
    private Method[] mMethods = null;
    private final Class<?> mDataClass;

    private DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel, String json) {
        // Without JSON the caller's level is used. With JSON the level comes from the parsed data
        // and the clientApiLevel argument is ignored, which is why the String constructor passes
        // 0.
        if (json == null) {
            mData = new JSONObject();
            mClientApiLevel = clientApiLevel;
        } else {
            try {
                mData = new JSONObject(json);
                mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
            } catch (JSONException e) {
                throw new NavAppInternalException("Failed creating JSON from String");
            }
        }

        if (dataClass == null) {
            throw new NavAppInternalException("Data object need to have an associated class");
        }
        mDataClass = dataClass;
        if (!ReflectionUtils.isDataClass(mDataClass)) {
            throw new NavAppInternalException("Data object should be derived from Data class, check ["+dataClass.getName()+"]");
        }
        // Only newer protocol levels record the level inside the data, so it becomes part of the
        // JSON that toString returns.
        if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
            try {
                mData.put(ReflectionConstants.JSON_KEY_API_LEVEL, mClientApiLevel);
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when trying to add API level", e);
            }
        }
    }

    /**
     * Constructor that builds a Data object from methods. The API level set to this object will be used to
     * provide data from getter methods of the object.
     *
     * @param clientApiLevel the api level that should be used when getting data from this object
     */
    public DataObjectInvocationHandler(Class<?> dataClass, int clientApiLevel) {
        this(dataClass, clientApiLevel, null);
    }

    /**
     * Constructor that builds a Data object from a json object string. The API level is extracted from the
     * input string.
     */
    public DataObjectInvocationHandler(Class<?> dataClass, String jsonString) {
        this(dataClass, 0, jsonString);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        if (Log.V) {
            Log.v(TAG,"invoke() [" + methodName + "] api["+mClientApiLevel+"]");
        }

        // Attribute getters take a String key and an optional fallback, so they are routed to the
        // keyed lookup before the plain getter test is tried.
        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
            return invokeMethodAttributeGetter(method, methodName, args);
        }

        if (ReflectionUtils.isMethodGetter(methodName)) {
            return invokeMethodGetter(method, methodName);
        }

        // override standard implementations
        if (methodName.equals("toString")) {
            return mData.toString();
        } else if (methodName.equals("equals")) {
            // args[0] is the compared object; only proxies backed by this handler type can be
            // equal.
            return isSame(args[0]);
        } else if (methodName.equals("hashCode")) {
            // optInt yields 0 for a missing uid, so every object without a uid hashes to 0, which
            // stays consistent with the member-by-member equals used in that case.
            return mData.optInt(ReflectionConstants.JSON_KEY_UID);
        }

        // Anything that is not a getter, a setter or one of the three Object methods above has no
        // implementation here.
        if (!ReflectionUtils.isMethodSetter(methodName)) {
            throw new NavAppInternalException("Can't find implementation for [" + methodName + "]");
        }

        // Values are stored under the matching getter name, e.g. "setSpeed" becomes "getSpeed", so
        // the getter later reads back exactly what was set.
        String getterMethodName = 'g' + methodName.substring(1); // change name to getter
        // One argument is a plain value and two are a key and value for an attribute map; any
        // other count is only logged and changes nothing.
        if (args.length == 1) { // set primitive
            setter(getterMethodName , args[0]);
        } else if (args.length == 2) { // assume the two arguments are a key, value pair
            setter(getterMethodName, args[0], args[1]);
        } else {
            if (Log.E) {
                Log.e(TAG,"invoke() called with ["+args.length+"] number of arguments");
            }
        }

        // Setters return nothing, so null is the proxy result.
        return null;
    }

    /**
     * args[0] is the String key and an optional args[1] is the fallback; lookup order is stored
     * value, then fallback, then the return type's default.
     */
    private Object invokeMethodAttributeGetter(Method method, String methodName , Object[] args) {
        Object key = args[0];
        Object fallback = (args.length == 2) ? args[1] : null;

        if (Log.V) {
            Log.v(TAG,"  invokeMethodAttributeGetter() methodName["+methodName+"] key["+key+"] fallback["+fallback+"]");
        }

        if (!String.class.isAssignableFrom(key.getClass())) {
            throw new NavAppInternalException("Attribute getter must have String key");
        }

        String returnTypeName = method.getReturnType().getName();
        // Attribute values live in a nested JSONObject stored under the attribute getter's name,
        // one entry per key.
        JSONObject obj = mData.optJSONObject(methodName);
        if (obj != null) {
            Object ret = obj.opt((String) key);
            if (ret != null) {
                return ret;
            }
        }
        if (fallback != null) {
            return fallback;
        }
        return returnNullValue(returnTypeName);
    }

    /**
     * Proxy unboxes the returned object into a primitive return type, so the wrapper must match
     * exactly: Integer 0 for a long method would throw ClassCastException and null would throw
     * NullPointerException. The default branch covers int; non-primitive types get null.
     */
    private static Object returnNullValue(String typeName) {
        if (!ReflectionUtils.isTypeNamePrimitive(typeName)) {
            return null;
        }
        switch (typeName) {
            case "boolean": return false;
            case "long": return 0L;
            case "double": return 0d;
            case "float": return 0f;
            case "byte": return (byte) 0;
            case "short": return (short) 0;
            case "char": return (char) 0;
            default: return 0;
        }
    }

    /**
     * Primitive return types are converted from the stored JSON value first; only after those
     * branches does a value go back raw or get rebuilt as a proxy.
     */
    private Object invokeMethodGetter(Method method, String methodName) {
        Class<?> returnType = method.getReturnType();
        String returnTypeName = returnType.getName();
        if (returnTypeName.equals("float")) {
            // JSON numbers are read as double and narrowed here, e.g. 2.5 gives 2.5f and a missing
            // entry gives 0f.
            return ((Double)mData.optDouble(methodName, 0)).floatValue();
        } else if (returnTypeName.equals("double")) {
            return mData.optDouble(methodName, 0);
        } else if (returnTypeName.equals("byte")) {
            // byte and short are truncated from int, e.g. a stored 300 read as byte gives 44.
            return (byte)mData.optInt(methodName, 0);
        } else if (returnTypeName.equals("short")) {
            return (short)mData.optInt(methodName, 0);
        } else if (returnTypeName.equals("char")) {
            String ret_string = mData.optString(methodName, "");
            // Only the first character is kept: "abc" gives 'a', while an empty or missing entry
            // gives char 0.
            return ((ret_string != null) && (ret_string.length() > 0)) ? ret_string.charAt(0) : (char)0;
        } else if (returnTypeName.equals("boolean")) {
            Object bool = mData.opt(methodName);
            return (bool == null) ? Boolean.valueOf(false) : bool;
        }

        Object ret = mData.opt(methodName);
        // At this point only int and long remain among primitives, and they get zero when absent.
        // Objects come back raw unless the protocol level allows nested Data objects or
        // collections to be rebuilt.
        if (ret == null && ReflectionUtils.isTypeNamePrimitive(returnTypeName)) {
            return returnNullValue(returnTypeName);
        } else if (ret != null && ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
            if (ReflectionUtils.isDataClass(returnType)) {
                return createDataObject(returnType, ret);
            } else if (ReflectionUtils.isCollectionClass(returnType)) {
                return createCollection(returnType, method, ret);
            }
        }
        return ret;
    }

    /**
     * Serializes the nested JSON and parses it into a fresh handler, so the child's API level
     * comes from its own api_level entry.
     */
    private Object createDataObject(Class<?>dataClass, Object obj) {
        if (!ReflectionUtils.isJsonClass(obj.getClass())) {
            throw new NavAppInternalException("Class ["+obj.getClass().getName()+"] is NOT JSON");
        }
        String json = obj.toString();

        DataObjectInvocationHandler dataInvocationHandler = new DataObjectInvocationHandler(dataClass, json);

        return dataInvocationHandler.createProxyInstance();
    }

    /**
     * Each array element must be a JSON object and becomes a proxy of the collection's element
     * type.
     */
    private Object createCollection(Class<?>collectionClazz, Method method, Object obj) {
        Object collection = ReflectionUtils.createCollection(collectionClazz);

        try {
            JSONArray jsonArray = new JSONArray(obj.toString());

            int len = jsonArray.length();
            for (int i=0; i<len; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // The element type is the first type argument of the generic return type, e.g.
                // List<Routeable> gives Routeable. It is checked inside the loop, so an empty
                // array yields an empty collection with no check.
                Type type = method.getGenericReturnType();
                if (!(type instanceof  ParameterizedType)) {
                    throw new NavAppInternalException("Not supported collection ["+method.getName()+"]. Only collections of Data objects are supported.");
                }
                ParameterizedType pt = (ParameterizedType)type;
                Class<?>dataClazz = (Class<?>)pt.getActualTypeArguments()[0];

                if (!ReflectionUtils.isDataClass(dataClazz)) {
                    throw new NavAppInternalException("Not supported collection ["+dataClazz.getName()+"]. Only collections of Data objects are supported.");
                }
                DataObjectInvocationHandler dataObjectInvocationHandler = new DataObjectInvocationHandler(dataClazz, jsonObj.toString());
                Object data = dataObjectInvocationHandler.createProxyInstance();

                ReflectionUtils.addObjectToCollection(collection, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return collection;
    }

    /**
     * Convenience overload for plain getter names; it passes a null key.
     */
    public void setter(String methodName, Object argument) {
        setter(methodName, null, argument);
    }

    /**
     * Expects getter names, not setter names. It dispatches in order to an attribute map entry, a
     * plain entry, the uid, or the API level, and throws for anything else.
     */
    public void setter(String methodName, Object key, Object value) {
        if (Log.V){
            Log.v(TAG,"setter() methodName["+methodName+"] key["+key+"] value["+value+"] api["+mClientApiLevel+"]");
        }
        if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
            if (!checkIfMethodExist(methodName)) {
                throw new NavAppInternalException("Method ["+methodName+"] does not exist in ["+mDataClass.getName()+"]");
            }
            // Reusing the existing nested map keeps keys set by earlier calls.
            JSONObject keyValueJson = mData.optJSONObject(methodName);
            if (keyValueJson == null) {
                keyValueJson = new JSONObject();
            }

            // This check needs a non-null key.
            if (!(String.class.isAssignableFrom(key.getClass()))) {
                throw new NavAppInternalException("Attribute setter must have String key");
            }

            try {
                keyValueJson.put((String)key, value);
                mData.put(methodName, keyValueJson);
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when calling attribute setter[" + methodName + "] key["+key+"] value["+value+"]", e);
            }
            return;
        }

        if (ReflectionUtils.isMethodGetter(methodName)) {
            if (!checkIfMethodExist(methodName)) {
                throw new NavAppInternalException("Method [" + methodName + "] does not exist in [" + mDataClass.getName() + "]");
            }
            try {
                // A Data value is stored as the JSONObject behind its proxy rather than as the
                // proxy, so toString emits nested JSON; the cast expects the value to be a proxy
                // of this handler.
                if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel) && (value != null) && ReflectionUtils.isDataClass(value.getClass())) {
                    // it is a Data object.
                    DataObjectInvocationHandler dataHandler = (DataObjectInvocationHandler)Proxy.getInvocationHandler(value);
                    mData.put(methodName, dataHandler.getData());
                } else {
                    mData.put(methodName, value);
                }
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when calling setter[" + methodName + "] arg[" + value + "]", e);
            }
            return;
        }

        // "uid" is not a getter name, so it gets its own branch, which passes through
        // ReflectionUtils.
        if (methodName.equals(ReflectionConstants.JSON_KEY_UID)) {
            ReflectionUtils.addUidToDataObject(mData, (Integer)value);
            return;
        }

        if (methodName.equals(ReflectionConstants.JSON_KEY_API_LEVEL)) {
            try {
                mData.put(methodName, (Integer)value);
            } catch (JSONException e) {
                throw new NavAppInternalException("JSONException when calling setter[" + methodName + "] arg[" + value + "]", e);
            }
            return;
        }

        throw new NavAppInternalException("Should be called with getter name ["+methodName+"]");
    }

    /**
     * Each call makes a new proxy over this same handler, so all proxies from one handler share
     * one mData.
     */
    public Object createProxyInstance() {
        return Proxy.newProxyInstance(mDataClass.getClassLoader(), new Class<?>[]{mDataClass},this);
    }

    public int getUid() {
        return mData.optInt(ReflectionConstants.JSON_KEY_UID);
    }

    Class<?> getDataClass() {
        return mDataClass;
    }

    JSONObject getData() {
        return mData;
    }

    /**
     * "uid" always counts as present. Otherwise the class's declared methods are scanned, together
     * with the shared Info methods for Info classes.
     */
    private boolean checkIfMethodExist(String methodName) {
        if (methodName.equals(ReflectionConstants.JSON_KEY_UID)) {
            return true;
        }
        if (mMethods == null) {
            mMethods = mDataClass.getDeclaredMethods();
            // Info classes also accept the methods shared by all Info classes
            if (ReflectionUtils.isInfoClass(mDataClass)) {
                List<Method> totalMethodList = new ArrayList<>();
                totalMethodList.addAll(Arrays.asList(mMethods));
                totalMethodList.addAll(Arrays.asList(ReflectionUtils.getInfoClassMethods()));
                mMethods = totalMethodList.toArray(new Method[totalMethodList.size()]);
            }
        }
        for(Method elem : mMethods) {
            if (methodName.equals(elem.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares by uid when this object has a non-zero uid, otherwise member by member. An argument
     * that is not a proxy gives false.
     */
    private boolean isSame(Object other) {
        if (other != null && Proxy.isProxyClass(other.getClass())) {
            Class<DataObjectInvocationHandler> dataObjClz = DataObjectInvocationHandler.class;
            InvocationHandler otherHandler = Proxy.getInvocationHandler(other);
            if (dataObjClz.isAssignableFrom(otherHandler.getClass())){
                DataObjectInvocationHandler otherHandlerData = (DataObjectInvocationHandler) otherHandler;
                // optInt gives 0 when uid is absent, so 0 here means no uid.
                int currUid = mData.optInt(ReflectionConstants.JSON_KEY_UID);
                if (currUid != 0) {
                    return currUid == otherHandlerData.mData.optInt(ReflectionConstants.JSON_KEY_UID);
                }
                // No uid on this object. Need to compare the data object members.
                Data currDataObj = (Data) createProxyInstance();
                Data otherDataObj = (Data) otherHandlerData.createProxyInstance();

                return ReflectionUtils.compareTwoDataObjects(currDataObj, otherDataObj);
            }
        }

        return false;
    }
}
