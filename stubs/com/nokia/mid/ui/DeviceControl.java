/*
 * Stand-in for the phone's Nokia UI API (vibration and lights are the device's): a plain
 * stand-in that accepts the calls and does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int duration, int intensity) {
    }

    public static void setLights(int light, int level) {
    }
}
