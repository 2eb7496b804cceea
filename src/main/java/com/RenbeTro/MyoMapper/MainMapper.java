package com.RenbeTro.MyoMapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.thalmic.myo.AbstractDeviceListener;
import com.thalmic.myo.Arm;
import com.thalmic.myo.DeviceListener;
import com.thalmic.myo.Hub;
import com.thalmic.myo.Myo;
import com.thalmic.myo.Pose;
import com.thalmic.myo.Quaternion;
import com.thalmic.myo.XDirection;
import com.thalmic.myo.scanner.ScanActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainMapper extends ActionBarActivity {

    public static Boolean keyguardDisabled = false;
    private TextView statePose;
    private TextView stateLock;
    private TextView stateConnect;
    private ImageView doubleTap;
    private ImageView fist;
    private ImageView spreadFingers;
    private ImageView waveLeft;
    private ImageView waveRight;
    private TextView lblDoubleTap;
    private TextView lblFist;
    private TextView lblSpreadFingers;
    private TextView lblWaveLeft;
    private TextView lblWaveRight;
    private Hub hub;

    public Vibrator vib;
    PowerManager.WakeLock wl;

    private float currentVolume;
    private float maxVolume;
    private float initial=999;
    private float percentVolume;
    AudioManager audiomanager;
    boolean lockIcons=true;
    boolean handLeft = false;
    private boolean modeSwitch = false;
    private boolean useButtonIntent = true;
    Intent intent;
    final int checkTime = 500;
    long keyEventTime = SystemClock.uptimeMillis();

    int color = Color.rgb(0,187,222);
    public boolean buttonClicked = false;

    /**
     * Acquires a full wake lock that also turns the screen on, and asks the window to dismiss the
     * keyguard. The REST pose releases the lock and clears that window flag again.
     */
    void onDoubleTap() {
        doubleTap.setImageResource(R.drawable.doubletap_on);
        lblDoubleTap.setTextColor(color);
        statePose.setTextColor(color);
        statePose.setText("Double Tap");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Full wake lock that also turns the screen on when acquired. The one lock is not
        // reference counted, so each double tap wakes the screen and one release ends it.
        if (wl == null) {
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
            wl.setReferenceCounted(false);
        }
        wl.acquire();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Set to true here. Nothing in this class sets it back to false.
        keyguardDisabled = true;
    }

    void onFist() {
        fist.setImageResource(R.drawable.fist_on);
        lblFist.setTextColor(color);
        statePose.setTextColor(color);
        statePose.setText("Fist");
        nextTrack();
    }

    void onSpreadFingers() {
        spreadFingers.setImageResource(R.drawable.spreadfingers_on);
        lblSpreadFingers.setTextColor(color);
        statePose.setTextColor(color);
        statePose.setText("SpreadFingers");
        musicPlay();
    }

    void onLeft() {
        // On the left arm the left and right icons are swapped, matching the layout set in
        // onArmSync.
        if (!handLeft) {
            waveLeft.setImageResource(R.drawable.left_on);
        } else {
            waveLeft.setImageResource(R.drawable.right_on);
        }
        lblWaveLeft.setTextColor(color);
        statePose.setTextColor(color);
        statePose.setText("Wave Left");
        rewind();
    }

    void onRight() {
        if (!handLeft) {
            waveRight.setImageResource(R.drawable.right_on);
        } else {
            waveRight.setImageResource(R.drawable.left_on);
        }
        lblWaveRight.setTextColor(color);
        statePose.setTextColor(color);
        statePose.setText("Wave Right");
        fastForward();
    }

    void musicPlay() {
        if(useButtonIntent) {
            // the MEDIA_BUTTON intent is sent twice, once for key down and once for key up
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            // KeyEvent parameters: down time, event time, action (down or up), key code, repeat count
            KeyEvent keyevent = new KeyEvent(keyEventTime, keyEventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);//try to broadcast
            sendOrderedBroadcast(downIntent, null);

            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            KeyEvent upevent = new KeyEvent(keyEventTime, keyEventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upevent);//try to broadcast
            sendOrderedBroadcast(upIntent, null);

        } else { //controls play and pause by sending broadcast intents directly to player
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "togglepause");
            sendBroadcast(i);
        }
    }
    void nextTrack() {
        // Same down-then-up pair as musicPlay, here for the next-track key.
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        sendOrderedBroadcast(mediaButtonIntent, null);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_NEXT));
        sendOrderedBroadcast(intent, null);
    }

    void previousTrack() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        sendOrderedBroadcast(mediaButtonIntent, null);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        sendOrderedBroadcast(intent, null);
    }

    void fastForward() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        sendOrderedBroadcast(mediaButtonIntent, null);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        sendOrderedBroadcast(intent, null);
    }

    void rewind() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND));
        sendOrderedBroadcast(mediaButtonIntent, null);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_REWIND));
        sendOrderedBroadcast(intent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);


        // Load an ad into the AdMob banner view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        statePose = (TextView) findViewById(R.id.statePose);
        stateLock = (TextView) findViewById(R.id.stateLock);
        stateConnect = (TextView) findViewById(R.id.stateConnect);
        doubleTap = (ImageView) findViewById(R.id.DoubleTap);
        fist = (ImageView) findViewById(R.id.Fist);
        spreadFingers = (ImageView) findViewById(R.id.Spread_Fingers);
        waveLeft = (ImageView) findViewById(R.id.Wave_Left);
        waveRight = (ImageView) findViewById(R.id.Wave_Right);
        lblDoubleTap = (TextView) findViewById(R.id.lblDoubleTap);
        lblFist = (TextView) findViewById(R.id.lblFist);
        lblSpreadFingers = (TextView) findViewById(R.id.lblSpreadFingers);
        lblWaveLeft = (TextView) findViewById(R.id.lblWaveLeft);
        lblWaveRight = (TextView) findViewById(R.id.lblWaveRight);
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // These are the starting volume values. The fist-roll volume control reads the current
        // volume again when it captures its starting roll.
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //=====Handle Screen OFF======
        registerReceiver(screenReceiver,
                new IntentFilter("android.intent.action.SCREEN_ON"));
        registerReceiver(screenReceiver,
                new IntentFilter("android.intent.action.SCREEN_OFF"));
        // Set up a listener that receives events, and runs on the main thread.

        Hub hub = Hub.getInstance();

        // Without an initialized Hub there is nothing to listen to. The activity closes and
        // returns before a listener is added.
        if (!hub.init(this, getPackageName())) {
            Toast.makeText(this, "Couldn't initialize Hub", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Pose, orientation and connection events from the Myo reach this activity only through
        // this listener.
        hub.addListener(mListener);
    }

    @Override
    protected void onDestroy() {
        // The Hub outlives this activity: a restarted activity adds its own listener, so this one
        // leaves, with the receiver and any wake lock that a double tap holds.
        Hub.getInstance().removeListener(mListener);
        unregisterReceiver(screenReceiver);
        if (wl != null) {
            wl.release();
        }
        super.onDestroy();
    }

    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    long time; //stores the time a fist pose began
    long waveTime; //stores the time of the last wave or wave repeat
    //======= initialize multiply
    int multiply;

    public void buttonOnClick(View v) { //button
        Button b = (Button) v;

        // Each click alternates the button text and flips buttonClicked.
        if (buttonClicked == false ){
            b.setText("Clicked"); // Changes Text to Clicked
            buttonClicked = true;
         }

        else {
            b.setText("UnClicked"); //  Changes the text of the button
            buttonClicked = false;}
    }

    /**
     * Handles the scan item the same way as onOptionsItemSelected and passes any other item to the
     * superclass.
     */
    public boolean onConnectMYO (MenuItem item) { //Top bar
        boolean consumed;

        if ( R.id.action_scan == item.getItemId() ) {
            onScanActionSelected();
            consumed = true;
        }else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    // AbstractDeviceListener provides empty implementations of all of the methods in DeviceListener
    public DeviceListener mListener = new AbstractDeviceListener() {

        @Override //Indicates establishing a new connection with a Myo
        public void onConnect(Myo myo, long timestamp) {
            stateConnect.setTextColor(color);
            stateConnect.setText("Myo is connected");
            // When the arm is not known at connect time, the unsynced state and unknown icons are
            // shown right away instead of waiting for an unsync event.
            if (myo.getArm() == Arm.UNKNOWN) {
                // Handling when the arm of the Myo is not known yet
                onArmUnsync(myo,timestamp);
            }
        }
        @Override //Indicates the loss of a connection with a Myo; this can occur if it moves out of range
        public void onDisconnect(Myo myo, long timestamp) {
            stateConnect.setTextColor(Color.BLUE);
            stateConnect.setText("Please connect your Myo");
        }

        // onArmSync is called when your Myo detects the arm it is worn on
        @Override
        public void onArmSync(Myo myo, long timestamp, Arm arm, XDirection xDirection) {
            // Handling when Myo belt is placed on left Arm
            if (myo.getArm() == Arm.LEFT) {
                stateConnect.setText("Left arm synced");
                stateConnect.setTextColor(color);
                waveLeft.setImageResource(R.drawable.right_off);
                waveRight.setImageResource(R.drawable.left_off);
            }
            // Handling when Myo belt is placed on Right Arm
            else {
                stateConnect.setText("Right arm synced");
                stateConnect.setTextColor(color);
                waveRight.setImageResource(R.drawable.right_off);
                waveLeft.setImageResource(R.drawable.left_off);
            }
        }
        
        @Override //invoked when Myo loses its arm sync
        public void onArmUnsync(Myo myo, long timestamp) {
            stateConnect.setText(R.string.unsync);
            stateConnect.setTextColor(Color.RED);
            waveRight.setImageResource(R.drawable.unknown);
            waveLeft.setImageResource(R.drawable.unknown);
        }

        @Override
        public void onUnlock(Myo myo, long timestamp) {
            stateLock.setText("Unlocked");
        }

        @Override
        public void onLock(Myo myo, long timestamp) {
            stateLock.setText("Locked");
            // Locking clears all highlighted poses, so no icon stays lit while gestures are
            // ignored.
            drawableOff();
        }
        // onOrientation measures the physical orientation of the Myo.
        @Override
        public void onOrientationData(Myo myo, long timestamp, Quaternion rotation) {
            float roll = (float)Math.toDegrees(Quaternion.roll(rotation));
            float pitch = (float)Math.toDegrees(Quaternion.pitch(rotation));
            float yaw = (float)Math.toDegrees(Quaternion.yaw(rotation));

            // Adjust roll and pitch for the orientation
            if (myo.getXDirection() == XDirection.TOWARD_ELBOW) {
                roll *= -1;
                pitch *= -1;
            }

            // Holding a fist and rolling the arm adjusts the music volume
            if( myo.getPose().equals(Pose.FIST) && (System.nanoTime() - time > 1200000000L)) {
                lblFist.setTextColor(color);
                statePose.setTextColor(color);
                statePose.setText("Fist");
                // 999 marks that no starting roll has been captured yet. Roll is in degrees within
                // plus or minus 180, so a real reading never equals it.
                if(initial == 999){
                    currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    initial = roll;
                    percentVolume = currentVolume/maxVolume;
                }
                // Each 20 degrees of roll away from the starting roll moves the volume by the full
                // range. For example, with max 15 and current 6 the start is 0.4, and 5 degrees of
                // roll later gives 0.65, which becomes index 9.
                adjustVolume( ((roll-initial)/20f)+(percentVolume));
            }
            // A short fist followed by rest skips to the next track
            if( System.nanoTime() - time < 1200000000L && myo.getPose().equals(Pose.REST)) {
                onFist();
                time = 0;
            }

            // Splitting up the functions to allow for wave in and out to be repeated
            if(((myo.getPose().equals(Pose.WAVE_IN)) || (myo.getPose().equals(Pose.WAVE_OUT)))
                    && (System.nanoTime() - waveTime > (100000000*multiply))) {
                // Repeats follow the label that onLeft or onRight last wrote, so these strings
                // must match theirs exactly. drawableOff writes "Rest", which stops the repeats.
                String poseText = statePose.getText().toString();
                if(poseText.equals("Wave Right")) {
                    onRight();
                } else if(poseText.equals("Wave Left")) {

                    onLeft();
                }
                if (multiply>4) {
                    multiply=multiply-2;
                }
                waveTime = System.nanoTime();
            }

        }



        // Indicates when a Myo has detected a pose
        @Override
        public void onPose(Myo myo, long timestamp, Pose pose) {

            //find out which arm the myo is on (left is true)
            switch(myo.getArm()) {
                case LEFT:
                    handLeft = true;
                    break;
                case RIGHT:
                    handLeft = false;
                    break;
                case UNKNOWN:
                default:
                    break;

            }


            switch(pose) {
                case UNKNOWN:
                    statePose.setText("Unknown");
                    break;
                case REST:
                    statePose.setText("Rest");
                    // Leaving a pose resets every icon and label. It also clears the wave text,
                    // which ends any wave repeat in progress.
                    drawableOff();
                    // stop keeping the screen on and dismissing the keyguard
                    if (wl != null) {
                        wl.release();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    break;
                case DOUBLE_TAP:
                    onDoubleTap();
                    break;
                case FIST:
                    // Stamps the start time and clears the starting roll, so a held fist captures
                    // its own. Whether a fist skips the track or adjusts volume is decided later in
                    // onOrientationData from the elapsed time.
                    time = System.nanoTime();
                    initial = 999;
                    break;
                case WAVE_IN:
                    waveTime = System.nanoTime();
                    // Restarting multiply at 13 gives every new wave the longest first repeat
                    // delay, 1.3 s, before onOrientationData starts repeating it.
                    multiply = 13;
                    //System.nanoTime measures in nanoseconds
                    if (handLeft) {
                        onRight();
                    } else {
                        onLeft();
                    }
                    break;
                case WAVE_OUT:
                    waveTime = System.nanoTime();
                    multiply = 13;
                    if (handLeft) {
                        onLeft();
                    } else {
                        onRight();
                    }

                    break;
                case FINGERS_SPREAD:
                    onSpreadFingers();
                    break;
                default:
                    break;

            }


            // An active pose keeps the Myo unlocked while it is held. Rest or unknown switches to
            // a timed unlock, so the Myo relocks after a short idle period.
            if (pose != Pose.UNKNOWN && pose != Pose.REST) {
                myo.unlock(Myo.UnlockType.HOLD);
                myo.notifyUserAction();
            } else {
                myo.unlock(Myo.UnlockType.TIMED);
            }


        }
        // Returns every pose icon and label to its off state and sets the pose text to "Rest". The
        // wave icons depend on handLeft, as in onLeft and onRight.
        void drawableOff(){
            lblDoubleTap.setTextColor(Color.BLACK);
            doubleTap.setImageResource(R.drawable.doubletap_off);
            lblFist.setTextColor(Color.BLACK);
            fist.setImageResource(R.drawable.fist_off);
            lblWaveLeft.setTextColor(Color.BLACK);
            //if else controls which left graphic to show depending on arm synced
            if (!handLeft) {
                waveRight.setImageResource(R.drawable.right_off);
                waveLeft.setImageResource(R.drawable.left_off);
            } else {
                waveLeft.setImageResource(R.drawable.right_off);
                waveRight.setImageResource(R.drawable.left_off);
            }

            lblWaveRight.setTextColor(Color.BLACK);
            lblSpreadFingers.setTextColor(Color.BLACK);
            spreadFingers.setImageResource(R.drawable.spreadfingers_off);
            statePose.setText("Rest");

        }
    };

    /**
     * Only logs screen on and off events. It does not change any state.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("[BroadcastReceiver]","MyReceiver");

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("[BroadcastReceiver]","Screen ON");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("[BroadcastReceiver]","Screen OFF");
            }
        }
    };


    //====== ACTION for buttons ==================================================================================================================
    public void buttonOnClickExit(View v) {
        // Ends the whole process, not only this activity.
        System.exit(0);
    }

    public void buttonOnDoubleTap(View v) {

        onDoubleTap();
    }

    public void buttonOnFist(View v) {
        onFist();
    }

    public void buttonOnSpreadFingers(View v) {
        onSpreadFingers();
    }

    public void buttonOnLeft(View v) {
        onLeft();
    }

    public void buttonOnRight(View v) {
        onRight();
    }

    /**
     * lockIcons true means the pose icons are clickable. Each call flips the state, the lock image
     * and the clickability of all five icons together.
     */
    public void toggleLock(View v) {
        if (lockIcons==true) {
            lockIcons=false;
            ImageView toggleLock = (ImageView) findViewById(R.id.togglelock); //set, then find element
            toggleLock.setImageResource(R.drawable.lock);
            statePose.setText("Locked icons test");
            statePose.setTextColor(Color.MAGENTA);
            doubleTap.setClickable(false);
            fist.setClickable(false);
            spreadFingers.setClickable(false);
            waveLeft.setClickable(false);
            waveRight.setClickable(false);
        }
        else {
            lockIcons=true;
            ImageView toggleLock = (ImageView) findViewById(R.id.togglelock); //set, then find element
            toggleLock.setImageResource(R.drawable.unlock);
            statePose.setText("Unlocked icons test");
            statePose.setTextColor(Color.MAGENTA);
            doubleTap.setClickable(true);
            fist.setClickable(true);
            spreadFingers.setClickable(true);
            waveLeft.setClickable(true);
            waveRight.setClickable(true);
        }
    }

////===== END ACTION for buttons =================================================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * percent is a fraction of the maximum music volume. The product is truncated to an int step
     * index, and the volume panel is shown.
     */
    private void adjustVolume(float percent) {
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // For example, with a maximum of 15, a percent of 0.65 gives index 9.
        int index = (int)(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (R.id.action_scan == id) {
            onScanActionSelected();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onScanActionSelected() {
        // Launch the ScanActivity to scan for Myos to connect to.
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }
}
