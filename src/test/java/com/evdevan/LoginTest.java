/*
 * Checks LoginActivity under Robolectric against cloud accounts made by the tests. Empty fields
 * and a wrong password are refused in red, and an account without the robot's video data shows an
 * error toast. A login started from the main screen goes through QuickBlox sign-up and chat login,
 * and after the login screen closes the main screen shows and saves the email. Each test moves the
 * looper by hand with idle, so callbacks run before the asserts.
 */
package com.evdevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import com.evdevan.activities.SignUpActivity;
import com.firebase.client.Firebase;
import com.firebase.simplelogin.SimpleLogin;
import com.quickblox.chat.QBChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Builds a fresh login screen for each attempt, so a later call sees no text left by an
     * earlier one.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etEmail.setText(email);
        login.etPassword.setText(password);
        login.btLogin.performClick();
        // Lets the callbacks posted by the click run before the result text is read.
        idle(0);
        return login;
    }

    @Test
    public void missingFieldsAndWrongPasswordAreRefused() {
        String email = newAccount("secret");
        // The main screen is started first, so the app's state is set up as at a normal start
        // before any login.
        startMain();

        LoginActivity login = login("", "secret");
        assertEquals("You must enter an email account", login.tvResult.getText().toString());
        assertEquals(Color.RED, login.tvResult.getCurrentTextColor());

        login = login(email, "");
        assertEquals("You must enter a password", login.tvResult.getText().toString());

        login = login(email, "wrong");
        assertEquals(login.getString(R.string.login_error), login.tvResult.getText().toString());
        assertEquals(Color.RED, login.tvResult.getCurrentTextColor());
        // A refused login leaves the shared authentication flag false.
        assertFalse(FirebaseHelper.bIsAuthenticated);
    }

    @Test
    public void accountWithoutVideoDataShowsError() {
        // This account has user data but no QuickBlox fields, unlike the accounts that newAccount
        // makes.
        new SimpleLogin(null, null).createUser("novideo@example.com", "secret", (error, user) ->
                new Firebase(FirebaseHelper.FirebaseIO + "/users/" + user.getUserId() + "/gpsbot").setValue("off"));
        startMain();
        login("novideo@example.com", "secret");
        // Waits FirebaseHelper.MILISECS so the delayed work that follows the login runs.
        idle(FirebaseHelper.MILISECS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_update_account),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFromMainScreenSignsRobotIntoVideoAccount() {
        String email = newAccount("secret");
        MainActivity main = startMain();
        // A touch down on the login label opens LoginActivity for a result, and the test builds
        // the screen from that intent.
        touch(main.tvLogin, MotionEvent.ACTION_DOWN);
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();

        login.etEmail.setText(email);
        login.etPassword.setText("secret");
        login.btLogin.performClick();
        idle(FirebaseHelper.MILISECS);
        assertEquals(login.getString(R.string.login_successful), login.tvResult.getText().toString());
        assertEquals(Color.BLUE, login.tvResult.getCurrentTextColor());
        assertEquals(login.getString(R.string.button_login_ok), login.btLogin.getText().toString());

        // the robot's QuickBlox user from the cloud is signed up, and the result comes back as 1002
        ShadowActivity.IntentForResult toSignUp = shadowOf(login).getNextStartedActivityForResult();
        // Request code 1002 is AuthHelper.RESULT_ACCOUNT_READY.
        assertEquals(1002, toSignUp.requestCode);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp.intent).setup().get();
        idle(0);
        // idle(0) has run the sign-up callback, so the screen is already finishing.
        assertTrue(signUp.isFinishing());
        assertEquals(1002, shadowOf(signUp).getResultCode());
        // Delivers SignUpActivity's result to the login screen, which then logs the user into
        // chat.
        shadowOf(login).receiveResult(toSignUp.intent, 1002, shadowOf(signUp).getResultIntent());
        idle(0);
        assertTrue(QBChatService.getInstance().isLoggedIn());
        assertEquals(login.getString(R.string.login_successful), login.tvResult.getText().toString());

        login.onBackPressed();
        // After the back press, the main screen gets RESULT_CANCELED and still shows the email in
        // blue, having saved it along with the robot's QuickBlox login.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
        assertEquals(email, main.tvLogin.getText().toString());
        assertEquals(Color.BLUE, main.tvLogin.getCurrentTextColor());
        assertEquals(email, main.dh.mGetConfigurationInfo().getString(0));
        assertEquals(Global.QB_BOT_LOGIN, main.dh.mGetQBInfo().getString(0));
    }
}
