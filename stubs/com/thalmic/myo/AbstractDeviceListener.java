// Stand-in for the armband SDK's listener base: every event is ignored until overridden.
package com.thalmic.myo;

public abstract class AbstractDeviceListener implements DeviceListener {

    @Override
    public void onConnect(Myo myo, long timestamp) {
    }

    @Override
    public void onDisconnect(Myo myo, long timestamp) {
    }

    @Override
    public void onArmSync(Myo myo, long timestamp, Arm arm, XDirection xDirection) {
    }

    @Override
    public void onArmUnsync(Myo myo, long timestamp) {
    }

    @Override
    public void onUnlock(Myo myo, long timestamp) {
    }

    @Override
    public void onLock(Myo myo, long timestamp) {
    }

    @Override
    public void onOrientationData(Myo myo, long timestamp, Quaternion rotation) {
    }

    @Override
    public void onPose(Myo myo, long timestamp, Pose pose) {
    }
}
