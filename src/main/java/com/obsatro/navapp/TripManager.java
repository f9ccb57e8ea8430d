/*
 * Plans a trip to destination; the result arrives later at PlanListener.
 */
package com.obsatro.navapp;

public interface TripManager {
    void planTrip(Routeable destination, Trip.PlanListener listener);
}
