/*
 * Declares no methods; NavAppClient.getUtils returns this type.
 */
package com.obsatro.navapp;

public interface Utils {
}
