/*
 * Signs up, asynchronously against QuickBlox, the user passed in EXTRA_QB_USER. A new account and
 * an already taken login both return that same user to the caller. Any other error shows its
 * message and finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.evdevan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evdevan.utils.AuthHelper;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Signs the robot's QuickBlox user up and finishes with {@link AuthHelper#RESULT_ACCOUNT_READY}
 * once the account exists.
 */
public class SignUpActivity extends Activity {

    public static final String EXTRA_QB_USER = "qbUser";
    /**
     * The status that the code treats as the login already existing, so sign-in can go on with
     * that account.
     */
    private static final int HTTP_LOGIN_TAKEN = 422;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final QBUser user = (QBUser) getIntent().getSerializableExtra(EXTRA_QB_USER);
        QBUsers.signUp(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                finishWithAccount(user);
            }

            @Override
            public void onError(QBResponseException e) {
                if (e.getHttpStatusCode() == HTTP_LOGIN_TAKEN) {
                    finishWithAccount(user);
                } else {
                    Toast.makeText(SignUpActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    private void finishWithAccount(QBUser user) {
        // The user that was sent in is returned, not the callback's result, so finishLogin gets
        // the same login and password it was given.
        setResult(AuthHelper.RESULT_ACCOUNT_READY, new Intent().putExtra(EXTRA_QB_USER, user));
        finish();
    }
}
