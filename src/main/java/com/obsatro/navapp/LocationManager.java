/*
 * Declares no methods; NavAppClient.getLocationManager returns this type.
 */
package com.obsatro.navapp;

public interface LocationManager {
}
