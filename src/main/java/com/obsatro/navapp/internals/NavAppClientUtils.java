package com.obsatro.navapp.internals;

import com.obsatro.navapp.Routeable;

public class NavAppClientUtils {
    /**
     * One degree is 1,000,000 microdegrees.
     */
    private static final int MICRO_DEGREES_PER_DEGREE = 1000000;

    static Routeable makeRouteable(double latitude, double longitude, int apiLevel) {
        DataObjectInvocationHandler dataObjectInvocationHandler = new DataObjectInvocationHandler(Routeable.class, apiLevel);
        // Keys are getter names, as DataObjectInvocationHandler stores them. The doubles are
        // boxed.
        dataObjectInvocationHandler.setter("getLatitude", latitude);
        dataObjectInvocationHandler.setter("getLongitude", longitude);
        return (Routeable)dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * @param latUdeg latitude in microdegree
     * @param longUdeg longitude in microdegree
     * @return a routeable from latitude and longitude
     */
    public static Routeable makeRouteableFromMicroDegrees(int latUdeg, int longUdeg, int apiLevel ) {
        DataObjectInvocationHandler dataObjectInvocationHandler = new DataObjectInvocationHandler(Routeable.class, apiLevel);
        dataObjectInvocationHandler.setter("getLatitude", degreeFromMicroDegree(latUdeg));
        dataObjectInvocationHandler.setter("getLongitude", degreeFromMicroDegree(longUdeg));
        return (Routeable)dataObjectInvocationHandler.createProxyInstance();
    }

    /**
     * @param microDegree angle in microdegrees
     * @return the degree value
     */
    static double degreeFromMicroDegree(int microDegree) {
        // For example, 52379189 gives 52.379189.
        return (double)microDegree/(double)MICRO_DEGREES_PER_DEGREE;
    }

    /**
     * @param degree angle in degrees
     * @return microdegree value
     */
    @SuppressWarnings("unused")
    public static int microDegreeFromDegree(double degree) {
        // Truncates toward zero: 52.3791899 gives 52379189, and -0.0000015 gives -1. Coordinates
        // up to 180 degrees fit in an int.
        return (int)(degree * (double) MICRO_DEGREES_PER_DEGREE);
    }
}
