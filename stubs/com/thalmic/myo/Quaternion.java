// Stand-in for the armband SDK's orientation: a unit quaternion and its Euler angles in radians.
package com.thalmic.myo;

public class Quaternion {

    private final double x;
    private final double y;
    private final double z;
    private final double w;

    public Quaternion(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Rotation about the x axis. */
    public static double roll(Quaternion q) {
        return Math.atan2(2 * (q.w * q.x + q.y * q.z), 1 - 2 * (q.x * q.x + q.y * q.y));
    }

    /** Rotation about the y axis, clamped where rounding leaves the sine past 1. */
    public static double pitch(Quaternion q) {
        return Math.asin(Math.max(-1, Math.min(1, 2 * (q.w * q.y - q.z * q.x))));
    }

    /** Rotation about the z axis. */
    public static double yaw(Quaternion q) {
        return Math.atan2(2 * (q.w * q.z + q.x * q.y), 1 - 2 * (q.y * q.y + q.z * q.z));
    }
}
