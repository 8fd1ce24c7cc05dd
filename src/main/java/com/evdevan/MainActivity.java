/*
 * Runs a remote-control screen for a robot board reached over USB serial or Bluetooth, and mirrors
 * the phone's status to Firebase. Pressing a movement or arm button broadcasts a command string
 * through sendBroadcastString, and releasing it broadcasts "0;". A Handler loop started in
 * onCreate runs MyRunnable every 10 seconds; each run re-probes the serial link and publishes
 * location, battery, online flag and network type through FirebaseHelper. Serial bytes come back
 * through mReceiver, build up in currentStr, and each complete 'a'...'b' frame is published as
 * sensor data. Settings and credentials are loaded from DatabaseAdapter into static Global fields,
 * which the other methods read as shared state.
 */
package com.evdevan;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.firebase.client.Firebase;
import com.firebase.simplelogin.SimpleLogin;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.evdevan.activities.PermissionsActivity;
import com.evdevan.utils.AuthHelper;
import com.evdevan.utils.Consts;
import com.evdevan.utils.PermissionsChecker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the click listener for the test/control switch buttons and as the EasyPermissions
 * callback, so location permission results come back to this activity.
 */
public class MainActivity extends RamblebotBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final boolean DEBUG_TOAST = false;
    private static final int RC_LOCATION = 1001;


    private final String TAG = MainActivity.class.getSimpleName();
    TextView tvLogin;
    TextView tvGPSLocation;                 // textview of GPS current location
    TextView tvConnectionType;              // textview of type connection
    Button btForward, btBack, btLeft, btRight, btUp, btDown, btStop;
    Button btLeftArmUp, btRightArmUp, btLeftArmDown, btRightArmDown;
    ToggleButton tgBluetooth;
    View frameTest, frameControl;
    Button btTest, btHideTest;

    DatabaseAdapter dh;


    //Firebase authentication;
    private AuthHelper authHelper;

    FirebaseHelper fb = new FirebaseHelper();

    /**
     * Holds ASCII characters from serial data across broadcasts, since one frame may arrive split
     * over several byte arrays; it is cleared on a 0x3 byte or after a frame is consumed.
     */
    private String currentStr = "";

    /**
     * Static, so the flag is shared by every instance; onCreate resets it so that each new
     * instance does the logout and config reload once, on its first onResume.
     */
    static boolean bResuming;

    /**
     * Set by mFindDevice only when the first detected port's vendor id is on its accepted list;
     * otherwise it is null, and the status is reported as disconnected.
     */
    UsbDevice usbDevice = null;

    static final int TIME_TO_UPDATE_GPS_LOCATION = 10000;                                       // 10000 milliseconds
    static final int TIME_TO_START_GET_GPS_LOCATION = 200;                                      // 200 milliseconds
    /**
     * Request code for LoginActivity; onActivityResult uses it to refresh the login label.
     */
    static final int RESULT_SHOW_LOGIN_STATUS = 1;
    Handler MyHandler = null;

    private PermissionsChecker checker;

    /**
     * Each step reads or writes shared Global values, and the self-reschedule comes last, so the
     * 10 s loop continues only if every earlier step returns normally.
     */
    Runnable MyRunnable = new Runnable() {

        @Override
        public void run() {

            fb.mRetrieveValue(FirebaseHelper.GPS_BOT);

            // this code is for detecting usb bluetooth status and update arduino value
            mFindDevice();

            /////////////////////////////////////////////////
            // this code is for getting GPS location
            if (Global.GPS_CAPTURE_LOCATION.equalsIgnoreCase("on")) {
                // Only starts location updates or reads the last known fix into Global, so the
                // text shown below may still be the previous fix.
                mGetCurrentLocationLatLng();
                tvGPSLocation.setText(Global.LATITUDE + ", " + Global.LONGITUDE);
                // Flips red/black on each tick as a visible heartbeat, e.g. red on one tick and
                // black 10 s later.
                if (tvGPSLocation.getCurrentTextColor() == Color.RED) tvGPSLocation.setTextColor(Color.BLACK);
                else tvGPSLocation.setTextColor(Color.RED);

                // Published as one "lat, lon" string, the same text shown on screen.
                fb.mPutValue(FirebaseHelper.GPS, Global.LATITUDE + ", " + Global.LONGITUDE);
            } else {
                tvGPSLocation.setText(getString(R.string.gps_location_off));
                tvGPSLocation.setTextColor(Color.GRAY);
            }
            ////////////////////////////////////////////////////

            // this code is for getting battery level
            float BATTERY_LEVEL_NOW = mGetBatteryLevel();
            // Writes only when the level changed since the last tick, which avoids a cloud write
            // every 10 s.
            if (BATTERY_LEVEL_NOW != Global.BATTERY_LEVEL) {
                String sBatteryStatus = "|off";
                if (mIsBatteryCharging()) sBatteryStatus = "|on";

                Global.BATTERY_LEVEL = BATTERY_LEVEL_NOW;
                // The decimal point becomes a comma and the charging flag is appended; e.g. 57.0
                // while charging is sent as "57,0|on".
                fb.mPutValue(FirebaseHelper.BATTERY, String.valueOf(Global.BATTERY_LEVEL).replace(".", ",") + sBatteryStatus);
                // When not logged in, the cached level is reset to 0, so the next tick sees a
                // difference (for any nonzero level) and sends the value again.
                if (FirebaseHelper.bIsAuthenticated == false) Global.BATTERY_LEVEL = 0;
            }
            ////////////////////////////////////////////////////////

            // this code is for inform cloud that Ramblebot is connected
            if (FirebaseHelper.bIsAuthenticated) {
                // Points at this user's node: FirebaseIO/USERS/USER_ID.
                Firebase fbs = new Firebase(FirebaseHelper.FirebaseIO + "/" + FirebaseHelper.USERS + "/" + Global.USER_ID);
                // The onDisconnect write is registered before "connected" is set, so the server
                // flips the flag back when this client's connection drops.
                fbs.child("net").onDisconnect().setValue("disconnected");
                fbs.child("net").setValue("connected");
            }
            //////////////////////////////////////////////////////

            // this code is for get type of connection mobil or wifi
            String sConectionType = "unknown network";
            // Starts as grey "unknown network" and is replaced only if a mobile or wifi connection
            // is detected.
            tvConnectionType.setTextColor(Color.GRAY);
            tvConnectionType.setText(sConectionType);
            if (isConnectedMobile(MainActivity.this)) sConectionType = "mobile network";
            // Checked last, so a wifi result overrides a mobile one.
            if (isConnectedWifi(MainActivity.this)) sConectionType = "wifi network";
            tvConnectionType.setText(sConectionType);
            fb.mPutValue(FirebaseHelper.NETWORK, sConectionType);
            //////////////////////////////////////////////////////
            MyHandler.postDelayed(this, TIME_TO_UPDATE_GPS_LOCATION);
        }
    };


    /**
     * Press sends a motion command and release sends "0;", so the robot moves only while a button
     * is held. Returning false lets the view go on with its own touch handling; for the toggle,
     * the checked state flips only after this handler has seen ACTION_DOWN.
     */
    View.OnTouchListener eTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.tvLogin:
                        fb.mLogout();
                        Intent iLogin = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(iLogin, RESULT_SHOW_LOGIN_STATUS);
                        break;
                    case R.id.btStop:
                        // Command strings are passed through unchanged; the receiver of the
                        // broadcast interprets them.
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btForward:
                        sendBroadcastString("112001200;", MainActivity.this);
                        break;
                    case R.id.btUp:
                        sendBroadcastString("3113000010;", MainActivity.this);
                        break;
                    case R.id.btBack:
                        sendBroadcastString("122002200;", MainActivity.this);
                        break;
                    case R.id.btDown:
                        sendBroadcastString("3106000010;", MainActivity.this);
                        break;
                    case R.id.btLeft:
                        sendBroadcastString("122001200;", MainActivity.this);
                        break;
                    case R.id.btRight:
                        sendBroadcastString("112002200;", MainActivity.this);
                        break;
                    case R.id.btLeftArmUp:
                        sendBroadcastString("4100140994;", MainActivity.this);
                        break;
                    case R.id.btRightArmUp:
                        sendBroadcastString("4100140014;", MainActivity.this);
                        break;
                    case R.id.btLeftArmDown:
                        sendBroadcastString("4117940104;", MainActivity.this);
                        break;
                    case R.id.btRightArmDown:
                        sendBroadcastString("4100141794;", MainActivity.this);
                        break;
                    case R.id.tgBluetooth:
                        // At ACTION_DOWN the toggle still shows its old state: checked plus
                        // Bluetooth mode means this tap turns Bluetooth off. The Global flag guard
                        // keeps one tap from saving twice.
                        if (tgBluetooth.isChecked() && Global.BLUETOOTH == 1) {
                            Global.BLUETOOTH = 0;
                            dh.mSaveBluetoothConfig();
                            // Notifies the broadcast side that Bluetooth mode was left.
                            sendBroadcastString("x_x", MainActivity.this);
                        }
                        if (!tgBluetooth.isChecked() && Global.BLUETOOTH == 0) {
                            Global.BLUETOOTH = 1;
                            dh.mSaveBluetoothConfig();
                            // Re-probes at once in Bluetooth mode, which starts the serial service
                            // if BT_STATE is 0.
                            mFindDevice();
                        }

                    default:
                        break;
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, every movement and arm button sends the stop string; the toggle has
                // no release action.
                switch (v.getId()) {
                    case R.id.tvLogin:
                        fb.mLogout();
                        Intent iLogin = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(iLogin, RESULT_SHOW_LOGIN_STATUS);
                        break;
                    case R.id.btStop:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btForward:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btUp:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btBack:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btDown:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btLeft:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btRight:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btLeftArmUp:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btRightArmUp:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btLeftArmDown:
                        sendBroadcastString("0;", MainActivity.this);
                        break;
                    case R.id.btRightArmDown:
                        sendBroadcastString("0;", MainActivity.this);
                        break;

                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Order matters: the receiver is registered before any serial data can arrive, FirebaseHelper
     * gets its static context before the config load uses it, and the config load sets
     * Global.BLUETOOTH before mFindDevice reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);                                         // show activity_main.xml

        // Makes the first onResume of this instance do the logout and config reload.
        bResuming = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction(DATA_RECEIVED_INTENT);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);

        tvLogin = findViewById(R.id.tvLogin);
        tvGPSLocation = findViewById(R.id.tvGPSLocation);
        tvConnectionType = findViewById(R.id.tvConnectionType);
        btForward = findViewById(R.id.btForward);
        btBack = findViewById(R.id.btBack);
        btLeft = findViewById(R.id.btLeft);
        btRight = findViewById(R.id.btRight);
        btUp = findViewById(R.id.btUp);
        btDown = findViewById(R.id.btDown);
        btStop = findViewById(R.id.btStop);
        btLeftArmUp = findViewById(R.id.btLeftArmUp);
        btRightArmUp = findViewById(R.id.btRightArmUp);
        btLeftArmDown = findViewById(R.id.btLeftArmDown);
        btRightArmDown = findViewById(R.id.btRightArmDown);
        tgBluetooth = findViewById(R.id.tgBluetooth);

        frameTest = findViewById(R.id.frame_test);
        frameControl = findViewById(R.id.frame_control);

        btTest = findViewById(R.id.btTest);
        btTest.setOnClickListener(this);

        btHideTest = findViewById(R.id.btHideTest);
        btHideTest.setOnClickListener(this);

        tvLogin.setOnTouchListener(eTouch);
        btForward.setOnTouchListener(eTouch);
        btBack.setOnTouchListener(eTouch);
        btLeft.setOnTouchListener(eTouch);
        btRight.setOnTouchListener(eTouch);
        btUp.setOnTouchListener(eTouch);
        btDown.setOnTouchListener(eTouch);
        btStop.setOnTouchListener(eTouch);
        btLeftArmUp.setOnTouchListener(eTouch);
        btRightArmUp.setOnTouchListener(eTouch);
        btLeftArmDown.setOnTouchListener(eTouch);
        btRightArmDown.setOnTouchListener(eTouch);
        tgBluetooth.setOnTouchListener(eTouch);

        // Static fields on FirebaseHelper, so every FirebaseHelper user shares this login object
        // and the application context.
        FirebaseHelper.simpleLogin = new SimpleLogin(FirebaseHelper.firebase, getApplicationContext());
        FirebaseHelper.MyContext = getApplicationContext();

        dh = new DatabaseAdapter(this);
        dh.mOpenDatabase();

        // A default row is written first, so the reads in mGetConfigurationInfoFromDatabase find
        // configuration data on a first run.
        if (dh.mExistsConfigurationInfo() == false) dh.mCreateDefaultConfigurationInfo();
        mGetConfigurationInfoFromDatabase();

        mFindDevice();

        ///////////////// start the periodic update of GPS location and status values
        MyHandler = new Handler();
        // The first tick runs 200 ms after creation; after that MyRunnable reschedules itself
        // every 10 s.
        MyHandler.postDelayed(MyRunnable, TIME_TO_START_GET_GPS_LOCATION);


        // Created here because onResume, which always follows onCreate, calls checkPermission with
        // it.
        checker = new PermissionsChecker(getApplicationContext());
    }

    public void acquirewakeLock() {
    }

    public void releaseWakelock() {
    }

    @Override
    public void onResume() {

        // Runs once per instance; later resumes only re-probe the device and refresh the board
        // status.
        if (bResuming == false) {
            bResuming = true;
            fb.mLogout();
            mGetConfigurationInfoFromDatabase();
        }
        mFindDevice();

        // Fetches the board status from the cloud on every resume.
        fb.mRetrieveValue(FirebaseHelper.ARDUINO);

        super.onResume();

        // Runs after super.onResume, so PermissionsActivity opens on top of a resumed screen.
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakelock();
        unregisterReceiver(mReceiver);
        // Stops the periodic loop and removes the listener registered in
        // askingForLocationPermission.
        MyHandler.removeCallbacks(MyRunnable);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(LocationListenerNetworkProvider);
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its update loop
     * stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent iHome = new Intent(Intent.ACTION_MAIN);
        iHome.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(iHome);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label is refreshed whatever result code LoginActivity returns.
        if (requestCode == RESULT_SHOW_LOGIN_STATUS) mShowLoginStatus(tvLogin);
        // result of the login started by AuthHelper
        if (requestCode == AuthHelper.RESULT_ACCOUNT_READY) {
            // authHelper is assigned only in the onLoggedIn callback in
            // mGetConfigurationInfoFromDatabase, so this result is expected only after that path
            // has run.
            authHelper.finishLogin(data);
            tvLogin.setText(Global.EMAIL);
            tvLogin.setTextColor(Color.BLUE);
        }
    }

    void showToast(String text) {
    }

    /**
     * Chooses the link by Global.BLUETOOTH: 0 probes USB serial drivers and asks for USB
     * permission with a PendingIntent that starts SerialPortService; otherwise it starts the
     * service and checks Global.BT_STATE 30 s later. Each path publishes ARDUINO and, when
     * connected, LINK.
     */
    private void mFindDevice() {

        if (Global.BLUETOOTH == 0) {

            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            UsbDevice tempUsbDevice = null;
            List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
            List<UsbSerialPort> result = new ArrayList<>();
            // Reset on every call, so a detached device leaves it null and "disconnected" is
            // published.
            usbDevice = null;

            for (final UsbSerialDriver driver : drivers) {
                final List<UsbSerialPort> ports = driver.getPorts();
                Log.d(TAG, String.format("+ %s: %s port%s",
                        driver, ports.size(), ports.size() == 1 ? "" : "s"));
                result.addAll(ports);
            }

            // Only the first port found is examined; any other attached devices are ignored.
            if (result.size() > 0) {
                tempUsbDevice = result.get(0).getDriver().getDevice();
                // Accepts only the listed vendor ids; any other device leaves usbDevice null.
                switch (tempUsbDevice.getVendorId()) {
                    case 1003:
                        usbDevice = tempUsbDevice;
                        break;
                    case 1027:
                        usbDevice = tempUsbDevice;
                        break;
                    case 1659:
                        usbDevice = tempUsbDevice;
                        break;
                    case 4292:
                        usbDevice = tempUsbDevice;
                        break;
                    case 5824:
                        usbDevice = tempUsbDevice;
                        break;
                    case 6790:
                        usbDevice = tempUsbDevice;
                        break;
                    case 7855:
                        usbDevice = tempUsbDevice;
                        break;
                    case 9025:
                        usbDevice = tempUsbDevice;
                        break;
                }
            }

            if (usbDevice == null) fb.mPutValue(FirebaseHelper.ARDUINO, "disconnected");
            else {
                Intent startIntent = new Intent(getApplicationContext(), SerialPortService.class);
                // Once the user answers the permission prompt, the PendingIntent starts
                // SerialPortService.
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, startIntent, 0);
                usbManager.requestPermission(usbDevice, pendingIntent);
                fb.mPutValue(FirebaseHelper.ARDUINO, "connected");
                fb.mPutValue(FirebaseHelper.LINK, "usb");
            }
        } else {
            // Acts only while BT_STATE is 0; when a link is already up, nothing is started or
            // published.
            if (Global.BT_STATE == 0) {

                Intent startIntent = new Intent(getApplicationContext(), SerialPortService.class);
                startService(startIntent);
                Handler h = new Handler();

                Runnable r1 = new Runnable() {
                    @Override
                    public void run() {
                        if (Global.BT_STATE != 0) {
                            fb.mPutValue(FirebaseHelper.ARDUINO, "connected");
                            fb.mPutValue(FirebaseHelper.LINK, "blue");
                        } else fb.mPutValue(FirebaseHelper.ARDUINO, "disconnected");
                    }
                };

                // Waits 30 s to give the service time to connect before reporting. Each call makes
                // its own Handler, so repeated calls each schedule their own check.
                h.postDelayed(r1, 30000);
            }
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Attach and detach both lead to a full re-probe; mFindDevice works out the current state
        // itself.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.contains(intent.getAction()))
            mFindDevice();
        else if (UsbManager.ACTION_USB_DEVICE_DETACHED.contains(intent.getAction()))
            mFindDevice();
    }

    /**
     * Appends each byte as an ASCII character, then searches the buffer for the last 'b' and the
     * nearest 'a' before it. E.g. "xa12b": endPos 4, bgPos 1, gap 3, so "12" is published and the
     * buffer is cleared. "ab" has gap 1 and stays buffered. Gaps of 32 or more are cleared without
     * publishing, so payloads run from 1 to 30 characters.
     */
    private void updateReceivedData(byte[] data) {

        int endPos = -1;
        int bgPos = -1;

        for (byte b : data) {
            if (b == 0x3) {
                currentStr = "";
            } else {
                try {
                    // US-ASCII is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    currentStr += new String(new byte[]{b}, "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    // nothing
                }
            }
        }

        // sensor data is framed as 'a' ... 'b'
        if (currentStr.length() >= 3) {
            for (int p = currentStr.length() - 1; p >= 0; p--) {
                if (currentStr.charAt(p) == 'b' && endPos < 0) endPos = p;
                // The endPos > 0 check means a 'b' at index 0 never closes a frame.
                if (currentStr.charAt(p) == 'a' && endPos > 0 && bgPos < 0) bgPos = p;
            }

            if (bgPos >= 0 && endPos >= 0) {
                if (endPos - bgPos >= 2) {
                    if ((endPos - bgPos) < 32) {
                        fb.mPutValue(FirebaseHelper.SENSORS, currentStr.substring(bgPos + 1, endPos));
                    }
                    // Clears on any frame with a gap of 2 or more, including oversized ones, so a
                    // bad frame cannot block later ones.
                    currentStr = "";
                }
            }
        }

    }

    /**
     * Forwards the byte array from the serial data broadcast to updateReceivedData; other actions
     * are only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceiver() " + action);

            if (DATA_RECEIVED_INTENT.equals(action)) {
                byte[] transferedData = intent.getByteArrayExtra(DATA_EXTRA_REC);
                updateReceivedData(transferedData);
            }
        }
    };

    /**
     * Reads three cursors in order: the Bluetooth setting, then the credentials, then the chat bot
     * settings. A missing credentials or bot row ends the method early, which also skips the
     * automatic login at the end.
     */
    private void mGetConfigurationInfoFromDatabase() {
        Cursor c;
        mShowLoginStatus(tvLogin);

        c = dh.mGetBluetoothConfig();
        if (c != null) {
            if (c.getCount() > 0) {
                // The stored text "on" maps to 1 and anything else to 0; the toggle is then set to
                // match.
                if (c.getString(c.getColumnIndexOrThrow("bluetooth")).equals("on")) Global.BLUETOOTH = 1;
                else Global.BLUETOOTH = 0;

                if (Global.BLUETOOTH == 0) tgBluetooth.setChecked(false);
                else tgBluetooth.setChecked(true);
            }
            c.close();
        }

        c = dh.mGetConfigurationInfo();
        if (c != null) {
            if (c.getCount() != 0) {
                Global.EMAIL = c.getString(c.getColumnIndexOrThrow("email"));
                Global.PASSWORD = c.getString(c.getColumnIndexOrThrow("password"));
                c.close();
            } else { c.close(); return; }
        } else return;

        c = dh.mGetQBInfo();
        if (c != null) {
            if (c.getCount() != 0) {
                Global.QB_BOT_LOGIN = c.getString(c.getColumnIndexOrThrow("login"));
                Global.QB_BOT_PASSWORD = c.getString(c.getColumnIndexOrThrow("password"));
                Global.QB_ROOM = c.getString(c.getColumnIndexOrThrow("room"));
                c.close();
            } else { c.close(); return; }
        } else return;

        ////////////////////////////////////
        if (!Global.EMAIL.equalsIgnoreCase("") && !Global.PASSWORD.equalsIgnoreCase(""))
            fb.mCheckAuthenticationStatus(null, tvLogin, Global.EMAIL, Global.PASSWORD, new FirebaseHelper.Callback() {
                @Override
                public void onLoggedIn() {
                    authHelper = new AuthHelper(MainActivity.this);
                    authHelper.startSignUpNewUser(authHelper.createUserWithEnteredData());
                }
            });
        ///////////////////////////////////
    }

    /**
     * Shows the email in blue when authenticated, otherwise the login prompt in red.
     */
    private void mShowLoginStatus(TextView tv) {
        if (FirebaseHelper.bIsAuthenticated == true) {
            tv.setText(Global.EMAIL);
            tv.setTextColor(Color.BLUE);
        } else {
            tv.setText(R.string.login);
            tv.setTextColor(Color.RED);
        }
    }

    private void mGetCurrentLocationLatLng() {
        int iStatusGooglePlayServices;

        iStatusGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // 0 is the Play Services success code; only then are location permissions checked and
        // updates requested.
        if (iStatusGooglePlayServices == 0) {
            askingForLocationPermission();
        }
    }

    /**
     * Copies each non-null fix into Global, where MyRunnable reads it on its next tick; the
     * provider callbacks do nothing.
     */
    LocationListener LocationListenerNetworkProvider = new LocationListener() {

        @Override
        public void onLocationChanged(Location l) {
            if (l != null) {
                Global.LATITUDE = l.getLatitude();
                Global.LONGITUDE = l.getLongitude();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * registerReceiver with a null receiver returns the last sticky battery intent without
     * registering anything. Casting before dividing keeps the fraction: level 3, scale 4 gives
     * 75.0. Returns -1 if either extra is missing.
     */
    public float mGetBatteryLevel() {

        Intent batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) return -1;

        return (float) level / scale * 100;
    }

    public boolean mIsBatteryCharging() {

        Intent batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Both charging and full count as "on" in the published battery string.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        // False when no network info is available or it is not connected; otherwise true only for
        // a wifi-type network.
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);

    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = Connectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public void onClick(View v) {
        // btHideTest shows the test frame and btTest shows the control frame; both animate.
        if (v.getId() == R.id.btHideTest) setControlShown(false, true);
        if (v.getId() == R.id.btTest) setControlShown(true, true);
    }

    /**
     * Visibility changes right away; the fade animations only change how the switch looks. With
     * animate false, any running animation is cleared first.
     */
    private void setControlShown(boolean shown, boolean animate) {
        if (shown) {
            if (animate) {
                frameTest.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                frameControl.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            } else {
                frameTest.clearAnimation();
                frameControl.clearAnimation();
            }
            frameTest.setVisibility(View.GONE);
            frameControl.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                frameTest.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                frameControl.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            } else {
                frameTest.clearAnimation();
                frameControl.clearAnimation();
            }
            frameTest.setVisibility(View.VISIBLE);
            frameControl.setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this lets EasyPermissions call the granted/denied callbacks and rerun the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Requests location updates again now that access may have been granted.
        askingForLocationPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Do nothing.
    }

    //////////////////////////////////////////

    private void checkPermission() {
        // Opens PermissionsActivity when the checker reports any of Consts.PERMISSIONS missing; it
        // is called on every resume.
        if (checker.lacksPermissions(Consts.PERMISSIONS)) {
            startPermissionsActivity(false);
        }
    }

    private void startPermissionsActivity(boolean checkOnlyAudio) {
        PermissionsActivity.startActivity(this, checkOnlyAudio, Consts.PERMISSIONS);
    }

    @AfterPermissionGranted(RC_LOCATION)
    private void askingForLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions(this, perms)) {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // A minimum time and distance of 0 delivers every network-provider update to the
            // listener.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, LocationListenerNetworkProvider);

            Criteria c = new Criteria();
            // Takes the best enabled provider's last known fix, which seeds Global before the
            // first listener callback; with no provider, nothing is read.
            String p = lm.getBestProvider(c, true);
            Location l = p == null ? null : lm.getLastKnownLocation(p);

            if (l != null) {
                Global.LATITUDE = l.getLatitude();
                Global.LONGITUDE = l.getLongitude();
            }


        } else {
            // Ask for the location permissions
            EasyPermissions.requestPermissions(this, getString(R.string.location_permission_rationale), RC_LOCATION, perms);
        }
    }

}
