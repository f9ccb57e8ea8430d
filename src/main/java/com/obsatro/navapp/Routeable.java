package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

import java.util.List;

/**
 * A place a trip can be planned to. The getters are declared here, not inherited, because the data
 * proxy only accepts the data class's own methods.
 */
public interface Routeable extends Data {
    double getLatitude();

    double getLongitude();

    Address getAddress();

    interface ListListener {
        void onRoutable(List<Routeable> routeables);
    }
}
