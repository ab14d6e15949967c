/*
 * Shared logging constants: a tag for log output and a switch that turns logging on.
 */
package com.plugin.gamecloud;

public class Constances {

    public static final String LOG_TAG = "gamecloud";
    public static final boolean LOG = true;
}
