/*
 * Turns JSON-encoded request and reply messages into reflective method calls. A request names an
 * interface, a method and an "args" array: invokeRequest asks the request monitor for the
 * implementing object, finds the method on a class named under the sigapikit impl package,
 * converts the arguments and invokes it. invokeReply does the same on a callback object, resolving
 * the named interface directly and dropping replies whose method the callback class lacks. Each
 * argument is a one-key JSON object whose key names a type and whose value becomes a primitive,
 * String, enum, JSONObject, collection, data-object proxy or listener proxy.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navapp.Build;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invocation of Requests/Replies using reflection.
 */
public class ReflectionInvoker {

    private static final String TAG = "ReflectionInvoker";

    /**
     * Entry point for a request: the interface name from the message selects the implementation
     * held by requestMonitor, and the class used for method lookup is built from the class-name
     * part of that interface name under the impl package, with the joining done by
     * constructFullClassNameImpl. The listener is passed through so listener-typed arguments can
     * report back to it.
     */
    public static void invokeRequest(Object requestMonitor, JSONObject request, Object listener, int apiLevel) throws Throwable {
        /** check for null interface name, required in case of a request */
        String interfaceName = ReflectionUtils.getInterfaceName(request);
        if (interfaceName == null) {
            throw new NavAppInternalException("Interface name not defined in message.");
        }

        if (Log.D) {
            Log.d(TAG, "invokeRequest interface[" + interfaceName + "] method[" + ReflectionUtils.getMethodName(request) + "]");
        }

        // A null result means the monitor offers nothing for this interface, which is an error
        // rather than a skipped request.
        Object interfaceImpl = ReflectionUtils.getInterfaceImplFromObject(requestMonitor, interfaceName);
        if (interfaceImpl == null) {
            throw new NavAppInternalException("NavAppClientImpl doesn't have a method to return a [" + interfaceName + "]");
        }

        String fullClassNameOfImpl = ReflectionUtils.constructFullClassNameImpl("com.obsatro.navui.sigapikit.impl", ReflectionUtils.extractClassName(interfaceName));
        invokeRequest(interfaceImpl, fullClassNameOfImpl, request, listener, apiLevel);
    }

    /**
     * The method is looked up on the class named by interfaceImplName but invoked on
     * interfaceImpl, so interfaceImpl must be an instance of that class for the call to succeed.
     */
    public static void invokeRequest(Object interfaceImpl, String interfaceImplName, JSONObject request, Object listener, int apiLevel) throws Throwable {
        if (Log.D) {
            Log.d(TAG, "invokeRequest interfaceImpl[" + interfaceImplName + "] method[" + ReflectionUtils.getMethodName(request) + "]");
        }

        Class<?> interfaceImplClass = ReflectionUtils.getClassFromName(interfaceImplName);

        // org.json's getJSONArray throws JSONException when "args" is missing or not an array, and
        // that exception propagates to the caller unwrapped.
        JSONArray requestArgs = request.getJSONArray("args");

        int requestId = ReflectionUtils.getRequestId(request);
        // Overloads are told apart by the type keys in args, so the order of args must match the
        // declared parameter order.
        Method method = getInterfaceMethod(interfaceImplClass, request, requestArgs);

        // isReply is false here, so any data-object key without a matching method is fatal instead
        // of being skipped.
        Object[] invocationArgs = createArgumentArray(requestArgs, requestId, listener, false, apiLevel);

        /** invoke the method */
        ReflectionUtils.invokeMethod(method, interfaceImpl, invocationArgs);
    }

    /**
     * Unlike a request, the interface name is resolved as the callback's own class, and the method
     * is both looked up on and invoked through that class.
     */
    static void invokeReply(JSONObject reply, Object callback, int apiLevel) throws Throwable {
        String interfaceName = ReflectionUtils.getInterfaceName(reply);
        if (Log.D) {
            Log.d(TAG, "invokeReply interface[" + interfaceName + "] method[" + ReflectionUtils.getMethodName(reply) + "]");
        }

        Class<?> callbackClass = ReflectionUtils.getClassFromName(interfaceName);

        JSONArray replyArgs = reply.getJSONArray("args");
        int requestId = ReflectionUtils.getRequestId(reply);

        Method method;
        try {
            method = getInterfaceMethod(callbackClass, reply, replyArgs);
        } catch (NavAppInternalException e) {
            // getMethod wraps NoSuchMethodException as the cause, which is how a method missing
            // from the callback interface is told apart from other failures; such a reply is
            // logged and dropped with nothing invoked, while any other internal error is rethrown.
            if (NoSuchMethodException.class.isAssignableFrom(e.getCause().getClass())) {
                /** Client is compiled against a different API level */
                if (Log.W) {
                    Log.w(TAG, "invokeReply method[" + ReflectionUtils.getMethodName(reply) + "] on interface[" + interfaceName + "] NOT found" +
                            " - client is compiled against a different API level[" + apiLevel + "] Build[" + Build.Version.API_LEVEL + "]");
                }
                return;
            } else {
                throw e;
            }
        }

        // No listener is passed, so a listener-typed argument in a reply gets a handler built with
        // a null listener; isReply true makes unknown data-object keys non-fatal.
        Object[] invocationArgs = createArgumentArray(replyArgs, requestId, null, true, apiLevel);

        if (Log.REFLECTION_VERBOSE && Log.V) {
            Log.v(TAG, "casting mCallback [" + callback.getClass().getName() + "] to listenerClass [" + callbackClass.getName() + "]");
        }
        // The cast throws ClassCastException before any invocation if callback does not implement
        // the interface named in the reply.
        ReflectionUtils.invokeMethod(method, callbackClass.cast(callback), invocationArgs);

    }

    /**
     * Wraps the parse so that JSONException surfaces as NavAppInternalException; the array keeps
     * the order of args, and an empty args array gives an empty argument array.
     */
    private static Object[] createArgumentArray(JSONArray requestArgs, int requestId, Object listener, boolean isReply, int apiLevel) {
        if (Log.ENTRY) {
            Log.entry(TAG, "createArgumentArray");
        }

        List<Object> arrObj;
        try {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG, "   creating arguments arrayLen[" + requestArgs.length() + "]");
            }
            arrObj = parseJsonArgumentsIntoList(requestArgs, requestId, listener, isReply, apiLevel);
        } catch (JSONException e) {
            throw new NavAppInternalException("JSONException when creating argument array", e);
        }

        if (Log.EXIT) {
            Log.exit(TAG, "createArgumentArray");
        }

        return arrObj.toArray();
    }

    /**
     * Each element must be a JSONObject with at least one key; only the first key the iterator
     * yields is read as the type name and any further keys are ignored.
     */
    private static List<Object> parseJsonArgumentsIntoList(JSONArray requestArgs, int requestId, Object listener, boolean isReply, int apiLevel) throws JSONException {
        List<Object> arguments = new ArrayList<Object>();
        for (int i = 0; i < requestArgs.length(); i++) {
            JSONObject argument = requestArgs.getJSONObject(i);

            /*
             * collect first key in JSONObject only, this key contains the type
             */
            Iterator<String> keys = argument.keys();
            if (keys.hasNext()) {
                String paramType = String.valueOf(keys.next());
                Object obj = null;
                // Listener types never read their JSON value: a proxy bound to requestId and
                // listener takes the argument's place.
                if (ReflectionUtils.isListener(paramType)) {
                    /* replace obj by invocation handler here */
                    obj = createListenerInvocationHandler(paramType, requestId, listener, apiLevel);
                } else {

                    Object val = argument.opt(paramType);
                    if (val == null)
                        throw new NavAppInternalException("Malformatted JSONObject - NO value found for type[" + paramType + "]");

                    // A JSON null value becomes a Java null argument rather than being converted
                    // by type.
                    if (JSONObject.NULL.equals(val)) {
                        if (Log.REFLECTION_VERBOSE && Log.V) {
                            Log.v(TAG, "setting arg to null");
                        }
                        obj = null;
                    } else {
                        // The value is handed on as its string form so nested objects and arrays
                        // can be re-parsed by the type-specific creators; for example {"int": 5}
                        // gives "5", which createPrimitiveObjectFromName turns into Integer 5.
                        obj = createObjectFromTypeValue(paramType, val.toString(), isReply);
                    }
                }
                arguments.add(obj);
            } else {
                throw new NavAppInternalException("Malformatted JSONObject");
            }
        }
        return arguments;
    }

    /**
     * The checks run in a fixed order and the first match wins: primitive or String, then data
     * class, collection, enum and JSON class; any other class is rejected.
     */
    private static Object createObjectFromTypeValue(String type, String val, boolean isReply) throws JSONException {
        Object obj = null;
        Class<?> paramTypeClass = ReflectionUtils.getClassFromName(type);

        /* For primitives and String just create object and add to invocation list */
        if (ReflectionUtils.isPrimitiveOrStringClass(paramTypeClass)) {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG,"    found Primitive type[" + type + "]");
            }
            // createPrimitiveObjectFromName returns null for a type name it does not list, so such
            // an argument is passed as null rather than rejected.
            obj = createPrimitiveObjectFromName(type, val);

        } else if (ReflectionUtils.isDataClass(paramTypeClass)) {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG,"    found Data derived class type[" + type + "]");
            }
            obj = createDataObject(paramTypeClass, val, isReply);

        } else if (ReflectionUtils.isCollectionClass(paramTypeClass)) {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG,"    found Collection type[" + type + "]");
            }
            obj = createCollectionObject(paramTypeClass, val, isReply);

        } else if (ReflectionUtils.isEnumClass(paramTypeClass)) {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG,"    found enum of type[" + paramTypeClass.getName() + "]");
            }
            obj = createEnumObject(paramTypeClass, val);
        } else if (ReflectionUtils.isJsonClass(paramTypeClass)) {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG,"    found JSON class type[" + type + "]");
            }
            // The string is parsed into a new JSONObject; text that is not a JSON object throws
            // JSONException, which createArgumentArray wraps.
            obj = new JSONObject(val);
        } else {
            throw new NavAppInternalException("Not supported type[" + type + "]");
        }
        return obj;
    }

    /**
     * A raw Class is needed because the enum type is only known at runtime; Enum.valueOf matches
     * the constant name exactly, case included, and throws IllegalArgumentException when no
     * constant has that name.
     */
    @SuppressWarnings("unchecked")
    private static Object createEnumObject(@SuppressWarnings("rawtypes") Class paramTypeClass, String val) {
        return Enum.valueOf(paramTypeClass, val);
    }

    /**
     * The value is JSON array text whose elements use the same one-key type/value form as
     * top-level arguments; an empty array yields an empty collection. Elements accept only the
     * three kinds checked below, so types matched by none of those checks are rejected even where
     * a top-level argument would allow them.
     */
    private static Object createCollectionObject(Class<?> paramTypeClass, String val, boolean isReply) throws JSONException {
        Object collection = ReflectionUtils.createCollection(paramTypeClass);
        JSONArray jsonsInCollection = new JSONArray(val);
        int argc = jsonsInCollection.length();
        for (int i = 0; i < argc; i++) {
            JSONObject argument = jsonsInCollection.getJSONObject(i);

            /*
             * collect first key in JSONObject only, this key contains the type
             */
            Iterator<String> keys = argument.keys();
            if (keys.hasNext()) {
                String paramType = String.valueOf(keys.next());

                Object val2 = argument.opt(paramType);
                if (val2 == null) {
                    throw new NavAppInternalException("Malformatted JSONObject - NO value found for type[" + paramType + "]");
                }

                Object object = null;
                if (JSONObject.NULL.equals(val2)) {
                    if (Log.REFLECTION_VERBOSE && Log.V) {
                        Log.v(TAG, "setting obj to null");
                    }
                    // Null elements are still added, so the collection has exactly one entry per
                    // array element.
                    object = null;
                } else {
                    Class<?> paramTypeClass2 = ReflectionUtils.getClassFromName(paramType);
                    if (Log.REFLECTION_VERBOSE && Log.V) {
                        Log.v(TAG, "    getting paramType[" + paramType + "] val[" + val2 + "]");
                    }

                    if (ReflectionUtils.isPrimitiveOrStringClass(paramTypeClass2)) {
                        object = createPrimitiveObjectFromName(paramType, val2.toString());
                    } else if (ReflectionUtils.isDataClass(paramTypeClass2)) {
                        object = createDataObject(paramTypeClass2, val2.toString(), isReply);
                    } else if (ReflectionUtils.isPrimitiveWrapper(paramTypeClass2)) {
                        object = createPrimitiveObjectFromWrapper(paramTypeClass2, val2.toString());
                    } else {
                        throw new NavAppInternalException("Not supported type[" + paramType + "] for Collection");
                    }
                }

                // Add the object to the collection.
                ReflectionUtils.addObjectToCollection(collection, object);
            } else {
                throw new NavAppInternalException("Malformatted JSONObject");
            }

        }
        return collection;
    }

    /**
     * Builds a ListenerInvocationHandler through its public (int, ProxyCallbackListener, Class,
     * int) constructor and returns a dynamic proxy implementing the named interface whose calls go
     * to that handler. mListener must be a ProxyCallbackListener or null, otherwise newInstance
     * throws IllegalArgumentException; every reflective failure is rethrown as
     * NavAppInternalException.
     */
    static Object createListenerInvocationHandler(String interfaceName, int requestId, Object mListener, int apiLevel) {
        Object invocationHandler = null;
        if (Log.ENTRY) {
            Log.entry(TAG, "createListenerInvokationHandler [" + interfaceName + "]");
        }

        Class<?> inner = ReflectionUtils.getClassFromName("com.obsatro.navapp.internals.ListenerInvocationHandler");

        Class<?> outerRef = ReflectionUtils.getClassFromName("com.obsatro.navapp.internals.ProxyCallbackListener");

        Constructor<?> innerClassConstructor;
        try {
            innerClassConstructor = inner.getConstructor(new Class[] { int.class, outerRef, Class.class, int.class });
            Class<?> clz = ReflectionUtils.getClassFromName(interfaceName);

            invocationHandler = innerClassConstructor.newInstance(requestId, mListener, clz, apiLevel);

            Class<?>[] classes = new Class[] { clz };

            // The handler instance must implement InvocationHandler for this cast to succeed, and
            // the proxy is defined in the listener interface's own class loader.
            return Proxy.newProxyInstance(clz.getClassLoader(), classes, (InvocationHandler) invocationHandler);

        } catch (NoSuchMethodException e) {
            throw new NavAppInternalException(e);
        } catch (IllegalArgumentException e) {
            throw new NavAppInternalException(e);
        } catch (InstantiationException e) {
            throw new NavAppInternalException(e);
        } catch (IllegalAccessException e) {
            throw new NavAppInternalException(e);
        } catch (InvocationTargetException e) {
            throw new NavAppInternalException(e);
        }
    }

    /**
     * Builds a proxy implementing the data interface clz. When dataObjectWithNewProtocol accepts
     * the parsed object, the handler receives the original text and creates the proxy itself;
     * otherwise the proxy is created here and each JSON key is copied into its handler, recursing
     * for nested data and collection values with the same isReply.
     */
    private static Object createDataObject(Class<?> clz, String val, boolean isReply) {
        Object dataImpl = null;
        JSONObject dataObject = null;
        try {
            // Text that is not a JSON object fails here and is rethrown with the offending value
            // in the message.
            dataObject = new JSONObject(val);
        } catch (JSONException e) {
            throw new NavAppInternalException("Can't create JSONObject from value[" + val + "]", e);
        }
        if (ReflectionUtils.dataObjectWithNewProtocol(dataObject)) {
            //If class has uid and api_level, use the new protocol.
            dataImpl = new DataObjectInvocationHandler(clz, val).createProxyInstance();
            return dataImpl;
        } else {
            // If not, use the old protocol.
            DataObjectInvocationHandler handler = new DataObjectInvocationHandler(clz, 0);
            Class<?>[] classes = new Class[] { clz };
            // The proxy is made before any field is set; because handler is its invocation
            // handler, the setter calls in the loop below change what the returned proxy reports.
            dataImpl = Proxy.newProxyInstance(clz.getClassLoader(), classes, handler);
            Iterator<String> keys = dataObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = dataObject.get(key);

                    if ("uid".equals(key) || "api_level".equals(key))
                        handler.setter(key, value);
                    else {
                        // The key is used as a method name on clz or its info class, and the
                        // method found is used only for its name and return type; if no such
                        // method exists, NoSuchMethodException is handled at the bottom of the
                        // loop.
                        Method setter = ReflectionUtils.getMethodOrInfoClassMethod(clz, key);
                        String name = setter.getName();

                        // Info-class attributes are stored under the method's own name with one
                        // handler call per nested key, whereas the other branches store under key.
                        if (ReflectionUtils.isMethodInfoClassAttributeGetter(clz, name)) {
                            // If the attribute is a INFO-class object, iterate over it.
                            JSONObject attributeObject = (JSONObject) value;
                            Iterator<String> infoKeys = attributeObject.keys();
                            while (infoKeys.hasNext()) {
                                String infoKey = infoKeys.next();
                                try {
                                    Object subValue = attributeObject.get(infoKey);
                                    handler.setter(name, infoKey, subValue);
                                } catch (JSONException e) {
                                    throw new NavAppInternalException("Failed to get value for key[" + infoKey + "]", e);
                                }
                            }
                        } else {
                            Class<?> returnType = setter.getReturnType();
                            if (ReflectionUtils.isDataClass(returnType)) {
                                // Nested data and collection values must arrive as JSON text
                                // strings, since the cast to String requires it.
                                Object dataObj = createDataObject(returnType, (String) value, isReply);
                                handler.setter(key, dataObj);
                            } else if (ReflectionUtils.isCollectionClass(returnType)){
                                Object list = createListOfDataObjects(setter, (String) value, isReply);
                                handler.setter(key, list);
                            } else handler.setter(key, value);
                        }
                    }
                } catch (NoSuchMethodException e) {
                    // Requests are strict about unknown keys; in a reply such a key is only logged
                    // and the loop continues with the next key.
                    if (!isReply) {
                        throw new NavAppInternalException("Can't find method[" + key + "] in class[" + clz.getName() + "]");
                    }

                    if (Log.I) {
                        Log.i(TAG, "Can't find method[" + key + "] in class[" + clz.getName() + "] in a reply");
                    }
                } catch (JSONException e) {
                    throw new NavAppInternalException("Failed to get value for type[" + key + "]", e);
                }
            }

            return dataImpl;
        }
    }

    /**
     * The element type is read from the method's generic return type, so a raw return type is
     * rejected and the first type argument must be a concrete class, since the cast to Class fails
     * for a wildcard or type variable. Only data element types are allowed; the collection itself
     * is created from the raw return type.
     */
    private static Object createListOfDataObjects(Method method, String val, boolean reply) throws JSONException {
        Object createdCollection = null;
        JSONArray fromJSONArray = new JSONArray(val);
        Type returnType = method.getGenericReturnType();
        if(returnType instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) returnType;
            Type[] parameterTypes = pt.getActualTypeArguments();
            Class<?> collectionType = (Class<?>)parameterTypes[0];
            if(!ReflectionUtils.isDataClass(collectionType)) {
                throw new NavAppInternalException("Not supported collection [" + collectionType.getName() + "]. Only collections of Data objects are supported.");
            } else {
                createdCollection = ReflectionUtils.createCollection(method.getReturnType());
                for (int i = 0; i < fromJSONArray.length(); i++) {
                    // Each array element is turned back into text with toString so
                    // createDataObject can parse it on its own.
                    ReflectionUtils.addObjectToCollection(createdCollection, (Data) createDataObject(collectionType, fromJSONArray.get(i).toString(), reply));
                }
            }
        } else {
            throw new NavAppInternalException("Not supported collection [" + method.getName() + "]. Only collections of Data objects are supported.");
        }
        return createdCollection;
    }

    /**
     * Maps a primitive type name to a boxed value: "int", for example, turns "42" into Integer 42,
     * and "java.lang.String" returns the text unchanged; unlisted names give null. Numeric parses
     * throw NumberFormatException on bad text, while "boolean" never throws and yields true only
     * for "true" in any case.
     */
    private static Object createPrimitiveObjectFromName(String name, String val) {
        Object obj = val;
        if (name.equals("int")) {
            obj = Integer.parseInt(val);
        } else if (name.equals("double")) {
            obj = Double.parseDouble(val);
        } else if (name.equals("long")) {
            obj = Long.parseLong(val);
        } else if (name.equals("boolean")) {
            obj = Boolean.parseBoolean(val);
        } else if (name.equals("float")) {
            obj = Float.parseFloat(val);
        } else if (name.equals("byte")) {
            obj = Byte.parseByte(val);
        } else if (name.equals("short")) {
            obj = Short.parseShort(val);
        } else if (name.equals("char")) {
            // Only the first character is kept, so "abc" gives 'a', and an empty string throws
            // StringIndexOutOfBoundsException.
            obj = val.charAt(0);
        } else if (name.equals("java.lang.String")) {
            obj = val;
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * Same conversions as createPrimitiveObjectFromName but chosen by wrapper class; collection
     * elements are the only values that reach it, and a class matching no branch gives null.
     */
    private static Object createPrimitiveObjectFromWrapper(Class<?> clz, String val) {
        Object obj = null;

        if (Integer.class.isAssignableFrom(clz)) {
            obj = Integer.valueOf(Integer.parseInt(val));
        } else if (Double.class.isAssignableFrom(clz)) {
            obj = Double.valueOf(Double.parseDouble(val));
        } else if (Long.class.isAssignableFrom(clz)) {
            obj = Long.valueOf(Long.parseLong(val));
        } else if (Boolean.class.isAssignableFrom(clz)) {
            obj = Boolean.valueOf(Boolean.parseBoolean(val));
        } else if (Float.class.isAssignableFrom(clz)) {
            obj = Float.valueOf(Float.parseFloat(val));
        } else if (Byte.class.isAssignableFrom(clz)) {
            obj = Byte.valueOf(Byte.parseByte(val));
        } else if (Short.class.isAssignableFrom(clz)) {
            obj = Short.valueOf(Short.parseShort(val));
        } else if (Character.class.isAssignableFrom(clz)) {
            obj = Character.valueOf(val.charAt(0));
        }
        return obj;
    }

    /**
     * The method name comes from the message and the parameter classes from the type keys of args;
     * getDeclaredMethod matches those classes exactly, with no widening or boxing, so a method
     * declared with a long parameter is not found for an int type key.
     */
    private static Method getInterfaceMethod(Class<?> clz, JSONObject request, JSONArray requestArgs) {
        String methodName = ReflectionUtils.getMethodName(request);
        Class<?>[] methodParamTypes = ReflectionUtils.getMethodParamsTypes(requestArgs);

        return getMethod(clz, methodName, methodParamTypes);
    }

    /**
     * getDeclaredMethod sees only methods declared on clz itself, not inherited ones; the
     * NoSuchMethodException is kept as the cause because invokeReply inspects it.
     */
    private static Method getMethod(Class<?> clz, String methodName, Class<?>[] methodParamTypes) {
        try {
            return clz.getDeclaredMethod(methodName, methodParamTypes);
        } catch (NoSuchMethodException e) {
            throw new NavAppInternalException("Method[" + methodName + "] not found in class[" + clz.getName() + "]", e);
        }
    }
}
