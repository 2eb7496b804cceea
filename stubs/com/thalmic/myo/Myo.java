// Stand-in for the armband SDK's device: it reports what the armband's side last set, and keeps
// what the app asked of it (the unlock type, the user-action notices) so that it can be seen.
package com.thalmic.myo;

public class Myo {

    public enum UnlockType { HOLD, TIMED }

    private Arm arm = Arm.UNKNOWN;
    private XDirection xDirection = XDirection.UNKNOWN;
    private Pose pose = Pose.UNKNOWN;
    private UnlockType unlockType;
    private int userActions;

    public Arm getArm() {
        return arm;
    }

    public void setArm(Arm arm) {
        this.arm = arm;
    }

    public XDirection getXDirection() {
        return xDirection;
    }

    public void setXDirection(XDirection xDirection) {
        this.xDirection = xDirection;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void unlock(UnlockType unlockType) {
        this.unlockType = unlockType;
    }

    public UnlockType getUnlockType() {
        return unlockType;
    }

    public void notifyUserAction() {
        userActions++;
    }

    public int getUserActions() {
        return userActions;
    }
}
