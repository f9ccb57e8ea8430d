/*
 * Test stand-in for the navigation app's trip manager (see NavAppService): every trip to a
 * routeable is planned (PLAN_OK).
 */
package com.obsatro.navui.sigapikit.impl;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;

public class TripManagerImpl implements TripManager {
    @Override
    public void planTrip(Routeable destination, Trip.PlanListener listener) {
        if (destination == null) {
            listener.onTripPlanResult(null, Trip.PlanResult.PLAN_FAILED);
            return;
        }
        DataObjectInvocationHandler trip = new DataObjectInvocationHandler(Trip.class, Build.Version.API_LEVEL);
        trip.setter("uid", NavAppService.newUid());
        listener.onTripPlanResult((Trip) trip.createProxyInstance(), Trip.PlanResult.PLAN_OK);
    }
}
