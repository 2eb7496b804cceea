// Stand-in for the armband SDK's hand poses.
package com.thalmic.myo;

public enum Pose { REST, FIST, WAVE_IN, WAVE_OUT, FINGERS_SPREAD, DOUBLE_TAP, UNKNOWN }
