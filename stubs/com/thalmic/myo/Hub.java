// Stand-in for the armband SDK's hub: no armband radio is here. It keeps the listeners, and the
// armband's side (a test, a run) hands each event to them through deliver, as the radio would.
package com.thalmic.myo;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Hub {

    private static final Hub INSTANCE = new Hub();

    private final List<DeviceListener> listeners = new ArrayList<>();

    public static Hub getInstance() {
        return INSTANCE;
    }

    /** Fails where the phone lacks Bluetooth LE, which the armband needs. */
    public boolean init(Context context, String applicationIdentifier) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void addListener(DeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    /** Hands one event from the armband to every listener, in the order they were added. */
    public void deliver(Consumer<DeviceListener> event) {
        for (DeviceListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }
}
