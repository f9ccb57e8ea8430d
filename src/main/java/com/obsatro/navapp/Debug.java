/*
 * Declares no methods; NavAppClient.getDebug returns this type.
 */
package com.obsatro.navapp;

public interface Debug {
}
