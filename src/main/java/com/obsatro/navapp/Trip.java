/*
 * Trip data; a PlanListener receives a Trip with PLAN_OK or PLAN_FAILED.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

public interface Trip extends Data {
    enum PlanResult {
        PLAN_OK,
        PLAN_FAILED
    }

    interface PlanListener {
        void onTripPlanResult(Trip trip, PlanResult result);
    }
}
