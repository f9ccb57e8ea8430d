package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

import org.json.JSONObject;

/**
 * The address fields as one JSON object, with keys such as street, house_number, postal_code,
 * city, country and country_code.
 */
public interface Address extends Data {
    JSONObject getAddress();
}
