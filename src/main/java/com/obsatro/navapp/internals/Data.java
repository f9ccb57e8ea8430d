package com.obsatro.navapp.internals;

/**
 * Base of the data types, which are interfaces backed by DataObjectInvocationHandler. It declares
 * nothing, so no key of its own lands in the data.
 */
public interface Data {
}
