package com.obsatro.navapp;

public class Build {
    public static class Version {
        /**
         * The API level this client library speaks; 3 and up use the new data protocol.
         */
        public static final int API_LEVEL = 3;
    }
}
