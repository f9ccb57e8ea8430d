package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;

/**
 * Receives each packed listener call. ReflectionInvoker loads this type by name.
 */
public interface ProxyCallbackListener {
    void onReady(ApiMessage apiMessage);
}
