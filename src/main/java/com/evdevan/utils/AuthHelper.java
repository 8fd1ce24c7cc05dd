/*
 * Drives the robot's two-step QuickBlox sign-in from its hosting activity.
 * createUserWithEnteredData builds the user from Global's robot login, password and room, and
 * startSignUpNewUser hands it to SignUpActivity. When a result arrives for RESULT_ACCOUNT_READY,
 * the activity passes the result intent to finishLogin, which logs that user into chat.
 */
package com.evdevan.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdevan.Global;
import com.evdevan.activities.SignUpActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.util.Collections;

/**
 * The robot's QuickBlox account: signs it up through {@link SignUpActivity}, whose result comes back
 * to the activity with request code and result code {@link #RESULT_ACCOUNT_READY}, then signs it into chat.
 */
public class AuthHelper {

    private static final String TAG = AuthHelper.class.getSimpleName();
    /**
     * One value serves as both request code and result code; a result matching 1002 on both
     * carries the user.
     */
    public static final int RESULT_ACCOUNT_READY = 1002;

    private final Activity activity;

    public AuthHelper(Activity activity) {
        this.activity = activity;
    }

    public QBUser createUserWithEnteredData() {
        QBUser user = new QBUser(Global.QB_BOT_LOGIN, Global.QB_BOT_PASSWORD);
        // The room is stored as the user's only tag.
        user.setTags(Collections.singletonList(Global.QB_ROOM));
        return user;
    }

    public void startSignUpNewUser(QBUser user) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.putExtra(SignUpActivity.EXTRA_QB_USER, user);
        activity.startActivityForResult(intent, RESULT_ACCOUNT_READY);
    }

    public void finishLogin(Intent data) {
        QBChatService chatService = QBChatService.getInstance();
        // A null intent, as from a cancelled sign-up, or an existing chat session means there is
        // nothing to do, so repeated results do not log in twice.
        if (data == null || chatService.isLoggedIn()) return;
        QBUser user = (QBUser) data.getSerializableExtra(SignUpActivity.EXTRA_QB_USER);
        // The outcome is only logged, and callers are not told whether the login worked.
        chatService.login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                Log.d(TAG, "robot online for video calls");
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "chat login failed", e);
            }
        });
    }
}
