/*
 * Drives MainMapper under Robolectric as a user and an armband would. Each test first launches the
 * activity the manifest names as launcher, then plays armband events through the Hub's deliver,
 * setting the shared Myo's arm, direction or pose first so its getters agree with the event.
 * Results are read back from media-button broadcasts, view text, colours and drawable resource
 * ids, the wake lock, window flags and the music stream volume. The Hub and
 * MainMapper.keyguardDisabled are static and outlive a test, so setUp resets the flag and tearDown
 * takes the activity's listener off the Hub.
 */
package com.RenbeTro.MyoMapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.thalmic.myo.Arm;
import com.thalmic.myo.Hub;
import com.thalmic.myo.Myo;
import com.thalmic.myo.Pose;
import com.thalmic.myo.Quaternion;
import com.thalmic.myo.XDirection;
import com.thalmic.myo.scanner.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each feature of MainMapper, started as Android starts it, with armband events through the Hub. */
@RunWith(RobolectricTestRunner.class)
public class MainMapperTest {

    /**
     * The text colour the connection label is expected to take while an armband is connected on a
     * known arm.
     */
    private static final int ACCENT = Color.rgb(0, 187, 222);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub Hub keeps its listeners in one static instance, so whatever the activity adds stays
     * there until tearDown removes it.
     */
    private final Hub hub = Hub.getInstance();
    /**
     * One device object goes with every event, as one armband would; helpers change it before each
     * delivery.
     */
    private final Myo myo = new Myo();
    /**
     * Wildcard type because launch builds whatever class the manifest's launch intent resolves to.
     */
    private ActivityController<? extends Activity> controller;
    private MainMapper activity;

    @Before
    public void setUp() {
        // Every test starts with Bluetooth LE present, so the stub Hub's init succeeds; only the
        // failure test turns it off, before launch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A static field keeps its value from the previous test, so it is cleared here before each
        // launch.
        MainMapper.keyguardDisabled = false;
    }

    @After
    public void tearDown() {
        // Null when launch failed before the activity was built; otherwise a listener left on the
        // Hub would also get the next test's events.
        if (activity != null) {
            hub.removeListener(activity.mListener);
        }
    }

    /** Starts the launcher activity that the manifest names, as the launcher does. */
    private void launch() throws Exception {
        // Resolved from the manifest's launcher entry, so the test breaks if MainMapper stops
        // being the launcher: the cast below throws ClassCastException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> started =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, as a real launch
        // does.
        controller = Robolectric.buildActivity(started, launcher).setup();
        activity = (MainMapper) controller.get();
    }

    private void pose(Pose pose) {
        // Set before delivery so a listener reading myo.getPose() sees the same pose as the event
        // argument.
        myo.setPose(pose);
        // deliver walks a copy of the listener list, so a listener that adds or removes itself
        // during an event does not disturb the loop.
        hub.deliver(listener -> listener.onPose(myo, SystemClock.uptimeMillis(), pose));
    }

    private void sync(Arm arm, XDirection xDirection) {
        myo.setArm(arm);
        myo.setXDirection(xDirection);
        hub.deliver(listener -> listener.onArmSync(myo, SystemClock.uptimeMillis(), arm, xDirection));
    }

    /** One orientation sample with the given roll about the armband's x axis. */
    private void roll(double degrees) {
        // A rotation by angle t about x is the quaternion (sin t/2, 0, 0, cos t/2);
        // Quaternion.roll then gives atan2(sin t, cos t), which is t again. For 10 degrees: half
        // is about 0.0873 rad, x about 0.0872, w about 0.9962, and roll comes back as about 0.1745
        // rad.
        double half = Math.toRadians(degrees) / 2;
        Quaternion rotation = new Quaternion(Math.sin(half), 0, 0, Math.cos(half));
        hub.deliver(listener -> listener.onOrientationData(myo, SystemClock.uptimeMillis(), rotation));
    }

    /** The media keys broadcast so far, each as "down 85" or "up 85" for its key code. */
    private List<String> keys() {
        List<String> keys = new ArrayList<>();
        // Only media-button broadcasts count; all other intents the app sends are skipped, and the
        // list keeps broadcast order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                keys.add((key.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + key.getKeyCode());
            }
        }
        return keys;
    }

    /**
     * The expected form of key presses, each a down then an up: pairs(85, 89) gives down 85, up
     * 85, down 89, up 89.
     */
    private List<String> pairs(int... keys) {
        List<String> all = new ArrayList<>();
        for (int key : keys) {
            all.addAll(Arrays.asList("down " + key, "up " + key));
        }
        return all;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int image(int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        // Compares the resource id the drawable was created from, not its pixels, so an icon check
        // is an exact id match.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertIconsOff() {
        // The idle screen: every gesture icon in its off drawable and the spread label in black.
        assertEquals(R.drawable.doubletap_off, image(R.id.DoubleTap));
        assertEquals(R.drawable.fist_off, image(R.id.Fist));
        assertEquals(R.drawable.spreadfingers_off, image(R.id.Spread_Fingers));
        assertEquals(R.drawable.left_off, image(R.id.Wave_Left));
        assertEquals(R.drawable.right_off, image(R.id.Wave_Right));
        assertEquals(Color.BLACK, color(R.id.lblSpreadFingers));
    }

    @Test
    public void startsFromLauncherWithScreenAndHubListener() throws Exception {
        launch();

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertIconsOff();
        assertEquals("Double Tap", text(R.id.lblDoubleTap));
        assertEquals("Please connect your Myo", text(R.id.stateConnect));
        // An unlock that reaches the label shows the activity's listener was registered during
        // setup.
        hub.deliver(listener -> listener.onUnlock(myo, SystemClock.uptimeMillis()));
        assertEquals("Unlocked", text(R.id.stateLock));

        // A restart leaves only the new activity listening, so a gesture sends its key once.
        activity = (MainMapper) controller.recreate().get();
        // Had the old activity's listener stayed on the Hub, this gesture would send two
        // play-pause pairs.
        pose(Pose.FINGERS_SPREAD);
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys());
    }

    @Test
    public void withoutBluetoothLeHubFailsAndActivityFinishes() throws Exception {
        // With the feature gone the stub Hub's init returns false, which the activity is expected
        // to report in a toast before finishing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        launch();

        assertEquals("Couldn't initialize Hub", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The label stays Locked, so no listener of this activity reacts to Hub events.
        hub.deliver(listener -> listener.onUnlock(myo, SystemClock.uptimeMillis()));
        assertEquals("Locked", text(R.id.stateLock));
    }

    @Test
    public void screenOnAndOffAreLogged() throws Exception {
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts reach registered receivers only when the main looper runs, so it is idled
        // before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[BroadcastReceiver]")) {
            logged.add(item.msg);
        }
        // containsAll ignores order and any other lines; the list is the failure message.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList("Screen ON", "Screen OFF")));
    }

    @Test
    public void scanItemStartsScanActivity() throws Exception {
        launch();
        // A bare MenuBuilder lets the activity inflate its real options menu outside an action
        // bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);

        // Two routes to the same item: invoking it through the menu, then clickMenuItem on the
        // activity. getNextStartedActivity removes the intent it returns, so each route must start
        // the scan screen on its own.
        assertTrue(menu.performIdentifierAction(R.id.action_scan, 0));
        assertEquals(ScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_scan));
        assertEquals(ScanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionStatusFollowsTheArmband() throws Exception {
        launch();
        // The arm is set before the connect event, since the expected label depends on the arm the
        // device reports.
        myo.setArm(Arm.RIGHT);
        hub.deliver(listener -> listener.onConnect(myo, SystemClock.uptimeMillis()));
        assertEquals("Myo is connected", text(R.id.stateConnect));
        assertEquals(ACCENT, color(R.id.stateConnect));

        hub.deliver(listener -> listener.onDisconnect(myo, SystemClock.uptimeMillis()));
        assertEquals("Please connect your Myo", text(R.id.stateConnect));
        assertEquals(Color.BLUE, color(R.id.stateConnect));

        // A connect on an unknown arm is expected to show the unsynced text in red and the unknown
        // icon on the left-wave view.
        myo.setArm(Arm.UNKNOWN);
        hub.deliver(listener -> listener.onConnect(myo, SystemClock.uptimeMillis()));
        assertEquals(activity.getString(R.string.unsync), text(R.id.stateConnect));
        assertEquals(Color.RED, color(R.id.stateConnect));
        assertEquals(R.drawable.unknown, image(R.id.Wave_Left));
    }

    @Test
    public void armSyncSwapsWaveIconsOnTheLeftArm() throws Exception {
        launch();
        sync(Arm.LEFT, XDirection.TOWARD_WRIST);
        assertEquals("Left arm synced", text(R.id.stateConnect));
        // On the left arm the two wave views swap drawables; a later right-arm sync puts them
        // back.
        assertEquals(R.drawable.right_off, image(R.id.Wave_Left));
        assertEquals(R.drawable.left_off, image(R.id.Wave_Right));

        sync(Arm.RIGHT, XDirection.TOWARD_WRIST);
        assertEquals("Right arm synced", text(R.id.stateConnect));
        assertEquals(R.drawable.left_off, image(R.id.Wave_Left));

        // The device reports no arm before the unsync event, as after a real unsync.
        myo.setArm(Arm.UNKNOWN);
        hub.deliver(listener -> listener.onArmUnsync(myo, SystemClock.uptimeMillis()));
        assertEquals(activity.getString(R.string.unsync), text(R.id.stateConnect));
    }

    @Test
    public void lockTurnsEveryIconOff() throws Exception {
        launch();
        sync(Arm.RIGHT, XDirection.TOWARD_WRIST);
        pose(Pose.FINGERS_SPREAD);
        assertEquals(R.drawable.spreadfingers_on, image(R.id.Spread_Fingers));

        // A lock is expected to reset the pose label to Rest and every icon to off, even with a
        // pose lit.
        hub.deliver(listener -> listener.onLock(myo, SystemClock.uptimeMillis()));
        assertEquals("Locked", text(R.id.stateLock));
        assertEquals("Rest", text(R.id.statePose));
        assertIconsOff();
    }

    @Test
    public void gesturesSendMediaKeysAndKeepTheArmbandUnlocked() throws Exception {
        launch();
        sync(Arm.RIGHT, XDirection.TOWARD_WRIST);
        pose(Pose.FINGERS_SPREAD);
        // The stub Myo records what the app asked: a gesture should hold the armband unlocked and
        // notify one user action.
        assertEquals(Myo.UnlockType.HOLD, myo.getUnlockType());
        assertEquals(1, myo.getUserActions());
        pose(Pose.WAVE_IN);
        pose(Pose.WAVE_OUT);
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_REWIND,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), keys());

        pose(Pose.REST);
        // Rest is expected to hand the armband back to a timed unlock.
        assertEquals(Myo.UnlockType.TIMED, myo.getUnlockType());

        // On the left arm wave in points the other way, and the lit icon is the swapped one.
        shadowOf(app).clearBroadcastIntents();
        sync(Arm.LEFT, XDirection.TOWARD_WRIST);
        pose(Pose.WAVE_IN);
        // Wave in, which gave rewind on the right arm, gives fast forward on the left.
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), keys());
        assertEquals(R.drawable.left_on, image(R.id.Wave_Right));
        assertEquals("Wave Right", text(R.id.statePose));
    }

    @Test
    public void doubleTapWakesTheScreenUntilRest() throws Exception {
        launch();
        pose(Pose.DOUBLE_TAP);

        // getLatestWakeLock is the last one created, so this checks the lock the double tap made.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(MainMapper.keyguardDisabled);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        assertEquals(R.drawable.doubletap_on, image(R.id.DoubleTap));

        pose(Pose.REST);
        flags = activity.getWindow().getAttributes().flags;
        // Rest must clear the keyguard flag and release the wake lock it took.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Rest", text(R.id.statePose));
        assertIconsOff();
    }

    @Test
    public void shortFistThenRestSkipsToTheNextTrack() throws Exception {
        launch();
        pose(Pose.FIST);
        roll(0);
        // A fist alone sends nothing yet: the key only follows once rest and later orientation
        // samples show the fist was short.
        assertEquals(0, keys().size());

        pose(Pose.REST);
        roll(0);
        roll(0);
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_NEXT), keys());

        // A wave is no fist: rest right after it sends only the wave's key.
        shadowOf(app).clearBroadcastIntents();
        // Rest directly after a wave must not be taken as the end of a short fist.
        pose(Pose.WAVE_IN);
        pose(Pose.REST);
        roll(0);
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_REWIND), keys());
    }

    @Test
    public void heldFistRollSetsTheVolumeFlippedTowardTheElbow() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts at 6 of the stream's 15 steps, 0.4 of the range, to match the worked numbers
        // below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        launch();
        // Toward the elbow the roll's sign is flipped, so roll(10) is read as -10.
        sync(Arm.RIGHT, XDirection.TOWARD_ELBOW);
        pose(Pose.FIST);
        // Real time, not Robolectric's clock, must pass before a fist counts as held; a shorter
        // fist is the next-track gesture.
        Thread.sleep(1300);

        // The first sample captures the starting roll, -10 once flipped, at 6 of 15.
        roll(10);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 5 degrees more after the flip is a quarter of the range: 0.4 + 0.25 of 15 is 9.
        roll(5);
        // 0.65 of 15 is 9.75, and 9 is expected, so the fractional step is dropped.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Fist", text(R.id.statePose));
        // A held fist changes only the volume and sends no media key.
        assertEquals(0, keys().size());

        // A new held fist starts again from its own roll and the volume it finds.
        pose(Pose.REST);
        pose(Pose.FIST);
        Thread.sleep(1300);
        // The new fist's first sample is its starting roll, so the volume stays where the last
        // fist left it.
        roll(30);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void heldWaveRepeatsFirstAfterOnePointThreeSecondsThenFaster() throws Exception {
        launch();
        sync(Arm.RIGHT, XDirection.TOWARD_WRIST);
        pose(Pose.WAVE_IN);
        // After 700 ms only the first press has been sent; repeats are checked on the next
        // orientation sample.
        Thread.sleep(700);
        roll(0);
        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_REWIND), keys());

        Thread.sleep(700);
        roll(0);
        // At 1400 ms a repeat has come: two pairs, four entries.
        assertEquals(4, keys().size());
        Thread.sleep(1150);
        roll(0);
        // 1150 ms later, shorter than the first wait, a third pair has come.
        assertEquals(6, keys().size());
    }

    @Test
    public void poseIconsDoWhatTheGesturesDo() throws Exception {
        launch();
        // Double tap sends no key; the four other clicks must give the keys of their gestures in
        // click order.
        activity.findViewById(R.id.DoubleTap).performClick();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.findViewById(R.id.Fist).performClick();
        activity.findViewById(R.id.Spread_Fingers).performClick();
        activity.findViewById(R.id.Wave_Left).performClick();
        activity.findViewById(R.id.Wave_Right).performClick();

        assertEquals(pairs(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), keys());
        // With no arm synced the right-wave view lights its own right drawable.
        assertEquals(R.drawable.right_on, image(R.id.Wave_Right));
    }

    @Test
    public void lockToggleMakesTheIconsUnclickableAndBack() throws Exception {
        launch();
        int[] icons = {R.id.DoubleTap, R.id.Fist, R.id.Spread_Fingers, R.id.Wave_Left, R.id.Wave_Right};
        // Locking the icons must make every gesture icon unclickable; a second click must make all
        // clickable again.
        activity.findViewById(R.id.togglelock).performClick();
        assertEquals(R.drawable.lock, image(R.id.togglelock));
        assertEquals("Locked icons test", text(R.id.statePose));
        assertEquals(Color.MAGENTA, color(R.id.statePose));
        for (int icon : icons) {
            assertFalse(activity.findViewById(icon).isClickable());
        }

        activity.findViewById(R.id.togglelock).performClick();
        assertEquals(R.drawable.unlock, image(R.id.togglelock));
        assertEquals("Unlocked icons test", text(R.id.statePose));
        for (int icon : icons) {
            assertTrue(activity.findViewById(icon).isClickable());
        }
    }

    @Test
    public void testButtonAlternatesItsText() throws Exception {
        launch();
        // Each click flips both the button text and the public buttonClicked field.
        activity.findViewById(R.id.buttonTest).performClick();
        assertEquals("Clicked", text(R.id.buttonTest));
        assertTrue(activity.buttonClicked);
        activity.findViewById(R.id.buttonTest).performClick();
        assertEquals("UnClicked", text(R.id.buttonTest));
        assertFalse(activity.buttonClicked);
    }

    /** A click would end the test's process, so this checks where the click is bound. */
    @Test
    public void exitButtonIsBoundToTheExitHandler() throws Exception {
        launch();
        // An onClick attribute in the layout gives a listener that stores the handler's name in
        // mMethodName, which is read here by reflection.
        View.OnClickListener listener = shadowOf(activity.findViewById(R.id.buttonExit)).getOnClickListener();
        String method = ReflectionHelpers.getField(listener, "mMethodName");
        assertEquals("buttonOnClickExit", method);
        // getMethod throws NoSuchMethodException, failing the test, unless the activity has a
        // public method of that name taking one View.
        activity.getClass().getMethod(method, View.class);
    }
}
