// Stand-in for the armband SDK's listener: the events an armband reports through the hub.
package com.thalmic.myo;

public interface DeviceListener {

    void onConnect(Myo myo, long timestamp);

    void onDisconnect(Myo myo, long timestamp);

    void onArmSync(Myo myo, long timestamp, Arm arm, XDirection xDirection);

    void onArmUnsync(Myo myo, long timestamp);

    void onUnlock(Myo myo, long timestamp);

    void onLock(Myo myo, long timestamp);

    void onOrientationData(Myo myo, long timestamp, Quaternion rotation);

    void onPose(Myo myo, long timestamp, Pose pose);
}
