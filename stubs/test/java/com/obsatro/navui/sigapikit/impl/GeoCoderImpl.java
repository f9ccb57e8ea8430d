/*
 * Test stand-in for the navigation app's geocoder (see NavAppService): it finds addresses in a
 * small list of places it holds, and nothing else.
 */
package com.obsatro.navui.sigapikit.impl;

import com.obsatro.navapp.Address;
import com.obsatro.navapp.Build;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GeoCoderImpl implements GeoCoder {
    // street, house number, postal code, city, country, country code, latitude, longitude
    private static final String[][] PLACES = {
            {"Stationsweg", "1", "2161 AA", "Lisse", "Nederland", "NL", "52.256718", "4.557391"},
            {"Industrieweg", "12", "5928 PR", "Venlo", "Nederland", "NL", "51.382147", "6.182395"},
            {"Veilingweg", "5", "1431 GM", "Aalsmeer", "Nederland", "NL", "52.268512", "4.775643"},
    };

    /**
     * A place is found when the comma-separated location name holds its street with house number
     * and its postal code, as in "Stationsweg 1,2161 AA,Lisse,NL"; case and spaces don't count.
     */
    @Override
    public void getRouteableFromLocationName(String locationName, int maxResults, Routeable.ListListener listener) {
        List<String> parts = Arrays.asList(normalize(locationName).split(","));
        List<Routeable> routeables = new ArrayList<>();
        for (String[] place : PLACES) {
            if (routeables.size() < maxResults && parts.contains(normalize(place[0] + place[1])) && parts.contains(normalize(place[2]))) {
                routeables.add(makeRouteable(place));
            }
        }
        listener.onRoutable(routeables);
    }

    private static String normalize(String text) {
        return text.replaceAll("\\s", "").toLowerCase();
    }

    private static Routeable makeRouteable(String[] place) {
        DataObjectInvocationHandler address = new DataObjectInvocationHandler(Address.class, Build.Version.API_LEVEL);
        address.setter("uid", NavAppService.newUid());
        try {
            address.setter("getAddress", new JSONObject().put("street", place[0]).put("house_number", place[1]).put("postal_code", place[2])
                    .put("city", place[3]).put("country", place[4]).put("country_code", place[5]));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        DataObjectInvocationHandler routeable = new DataObjectInvocationHandler(Routeable.class, Build.Version.API_LEVEL);
        routeable.setter("uid", NavAppService.newUid());
        routeable.setter("getLatitude", Double.parseDouble(place[6]));
        routeable.setter("getLongitude", Double.parseDouble(place[7]));
        routeable.setter("getAddress", address.createProxyInstance());
        return (Routeable) routeable.createProxyInstance();
    }
}
