/*
 * Stand-in for the phone's Nokia UI API (tone playback is the device's): a plain stand-in
 * that accepts the tone data and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }
}
