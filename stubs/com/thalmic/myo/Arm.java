// Stand-in for the armband SDK's arm the armband is worn on.
package com.thalmic.myo;

public enum Arm { LEFT, RIGHT, UNKNOWN }
