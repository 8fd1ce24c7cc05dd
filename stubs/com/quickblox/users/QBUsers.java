package com.quickblox.users;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for QuickBlox's user service, a video and sign-in service that cannot be had here: it keeps
 * the users that were signed up and refuses a second sign-up of the same login. Answers come on the
 * main thread.
 */
public class QBUsers {

    private static final Map<String, String> passwords = new HashMap<>();

    public static Performer<QBUser> signUp(final QBUser user) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (QBUsers.class) {
                if (passwords.containsKey(user.getLogin())) {
                    callback.onError(new QBResponseException(422, "login has already been taken"));
                    return;
                }
                passwords.put(user.getLogin(), user.getPassword());
            }
            callback.onSuccess(user, null);
        });
    }

    /** Whether a signed-up user has this login and password; the chat stand-in asks it. */
    public static synchronized boolean isSignedUp(String login, String password) {
        return password != null && password.equals(passwords.get(login));
    }
}
