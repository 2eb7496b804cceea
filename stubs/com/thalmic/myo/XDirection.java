// Stand-in for the armband SDK's direction of the armband's x axis along the arm.
package com.thalmic.myo;

public enum XDirection { TOWARD_WRIST, TOWARD_ELBOW, UNKNOWN }
