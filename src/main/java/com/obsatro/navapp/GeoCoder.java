package com.obsatro.navapp;

public interface GeoCoder {
    /**
     * Looks the location name up in the navigation app; the listener gets at most maxResults
     * routeables, an empty list when nothing is found.
     */
    void getRouteableFromLocationName(String locationName, int maxResults, Routeable.ListListener listener);
}
