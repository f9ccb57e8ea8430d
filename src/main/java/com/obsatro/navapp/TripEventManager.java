/*
 * Declares no methods; NavAppClient.getTripEventManager returns this type.
 */
package com.obsatro.navapp;

public interface TripEventManager {
}
