package com.evdevan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.simplelogin.SimpleLogin;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's statics as at a first start, the phone's battery, the cloud. */
public abstract class AppTestBase {

    private static int accounts;

    @Before
    public void resetApp() {
        Global.USER_ID = Global.EMAIL = Global.PASSWORD = "";
        Global.QB_BOT_LOGIN = Global.QB_BOT_PASSWORD = Global.QB_ROOM = "";
        Global.GPS_CAPTURE_LOCATION = "off";
        Global.LATITUDE = Global.LONGITUDE = 0;
        Global.BATTERY_LEVEL = Global.BLUETOOTH = Global.BT_STATE = 0;
        FirebaseHelper.bIsAuthenticated = false;
        new SimpleLogin(null, null).logout();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A start with a login saved by an earlier one: the app signs in by itself. */
    static MainActivity signedInMain() {
        Global.EMAIL = newAccount("secret");
        Global.PASSWORD = "secret";
        DatabaseAdapter dh = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        dh.mOpenDatabase();
        dh.mCreateDefaultConfigurationInfo();
        dh.mSaveLoginInfo();
        MainActivity main = startMain();
        idle(150);
        return main;
    }

    /** The phone has Play services and its last known location is here. */
    static void phoneAt(double latitude, double longitude) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A new cloud account whose user data holds the robot's QuickBlox login, password and room. */
    static String newAccount(String password) {
        String email = "robot" + (++accounts) + "@example.com";
        new SimpleLogin(null, null).createUser(email, password, (error, user) -> {
            Firebase data = new Firebase(FirebaseHelper.FirebaseIO + "/users/" + user.getUserId());
            data.child("qb_bot_login").setValue("bot-" + user.getUserId());
            data.child("qb_bot_password").setValue("bot-password");
            data.child("qb_room").setValue("room-" + user.getUserId());
        });
        idle(0);
        return email;
    }

    /** The value the cloud holds under the signed-in user, as the remote controller reads it. */
    static Object cloud(String field) {
        final Object[] value = new Object[1];
        Firebase ref = new Firebase(FirebaseHelper.FirebaseIO + "/users/" + Global.USER_ID + "/" + field);
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        idle(0);
        ref.removeEventListener(listener);
        return value[0];
    }

    /** The remote controller writes a value under the signed-in user. */
    static void controllerWrites(String field, String value) {
        new Firebase(FirebaseHelper.FirebaseIO + "/users/" + Global.USER_ID + "/" + field).setValue(value);
        idle(0);
    }
}
