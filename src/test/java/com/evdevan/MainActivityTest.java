/*
 * Drives MainActivity under Robolectric with the statics reset by AppTestBase. A first start
 * writes the default configuration row and shows the login label in red, and the test buttons swap
 * two panels. Back opens the home screen, the Bluetooth toggle persists across starts, and a saved
 * login signs in again by itself. Status values are read only after idling past the screen's start
 * delay.
 */
package com.evdevan;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsMainScreenWithDefaultConfigurationAndStatusLoop() {
        MainActivity main = startMain();

        // The cursor is already on the row, and column 0 is the first column asked for.
        assertEquals("off", main.dh.mGetBluetoothConfig().getString(0));
        assertEquals("", main.dh.mGetConfigurationInfo().getString(0));
        assertEquals("Login", main.tvLogin.getText().toString());
        assertEquals(Color.RED, main.tvLogin.getCurrentTextColor());
        assertFalse(main.tgBluetooth.isChecked());

        // Lets the status loop's first delayed run happen before its text is read.
        idle(MainActivity.TIME_TO_START_GET_GPS_LOCATION);
        assertEquals("GPS location off", main.tvGPSLocation.getText().toString());
        assertEquals("mobile network", main.tvConnectionType.getText().toString());
    }

    @Test
    public void testButtonsSwitchControlPanel() {
        MainActivity main = startMain();
        View control = main.findViewById(R.id.frame_control), test = main.findViewById(R.id.frame_test);

        // btTest shows frame_control and hides frame_test, and btHideTest reverses that.
        main.findViewById(R.id.btTest).performClick();
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(View.GONE, test.getVisibility());

        main.findViewById(R.id.btHideTest).performClick();
        assertEquals(View.GONE, control.getVisibility());
        assertEquals(View.VISIBLE, test.getVisibility());
    }

    @Test
    public void backGoesToHomeScreen() {
        MainActivity main = startMain();
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void bluetoothModeSavedByToggleIsShownAtNextStart() {
        ToggleButton toggle = startMain().tgBluetooth;
        // A down then up touch counts as a tap on the toggle, and the idle runs any work the tap
        // posted.
        touch(toggle, MotionEvent.ACTION_DOWN);
        touch(toggle, MotionEvent.ACTION_UP);
        idle(0);
        assertTrue(toggle.isChecked());

        // Clearing the static before the second start shows that the value comes from the
        // database, not from memory.
        Global.BLUETOOTH = 0;
        assertTrue(startMain().tgBluetooth.isChecked());
        assertEquals(1, Global.BLUETOOTH);
    }

    @Test
    public void savedLoginSignsInAgainAtStart() {
        MainActivity first = signedInMain();
        String email = Global.EMAIL, qbLogin = Global.QB_BOT_LOGIN;
        assertFalse(qbLogin.isEmpty());
        // Saves the QuickBlox login that the first start read from the cloud, so the next start
        // can restore it from the database.
        first.dh.mSaveLoginInfo();

        // resetApp clears the statics and logs out of the cloud, but the database keeps the saved
        // row.
        resetApp();
        MainActivity main = startMain();
        TextView tvLogin = main.tvLogin;
        idle(150);
        assertEquals(email, Global.EMAIL);
        assertEquals("secret", Global.PASSWORD);
        assertEquals(qbLogin, Global.QB_BOT_LOGIN);
        assertTrue(FirebaseHelper.bIsAuthenticated);
        assertEquals(email, tvLogin.getText().toString());
        assertEquals(Color.BLUE, tvLogin.getCurrentTextColor());
        // the robot's video account is signed up once, not again at each change of the user's data
        shadowOf(main).clearNextStartedActivities();
        // A change to the user's cloud data must not start SignUpActivity again.
        controllerWrites("sensors", "1");
        assertNull(shadowOf(main).getNextStartedActivity());

        // an auth check that finds this user signed in, then one for another user
        Global.QB_BOT_LOGIN = "";
        // Because QB_BOT_LOGIN was cleared first, this checks that the check for the user already
        // signed in reads the robot data again.
        main.fb.mCheckAuthenticationStatus(null, tvLogin, email, "secret", null);
        idle(150);
        assertEquals(qbLogin, Global.QB_BOT_LOGIN);
        String other = newAccount("other");
        // A check with different credentials switches to that user: still authenticated, with the
        // label now showing the other email.
        main.fb.mCheckAuthenticationStatus(null, tvLogin, other, "other", null);
        idle(150);
        assertTrue(FirebaseHelper.bIsAuthenticated);
        assertEquals(other, tvLogin.getText().toString());
    }
}
