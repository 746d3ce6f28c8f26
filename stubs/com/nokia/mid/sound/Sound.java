// Stand-in for the phone's Nokia tone device (served by no registry): a tone device that makes no
// noise. Only what the game calls.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Silent here, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
