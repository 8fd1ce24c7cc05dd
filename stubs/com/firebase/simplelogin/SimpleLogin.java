package com.firebase.simplelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.firebase.client.Firebase;
import com.firebase.simplelogin.enums.Error;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's email sign-in, whose server cannot be had here: it keeps accounts, each an
 * email and a password with its own user id, and answers on the main thread as the real one does.
 */
public class SimpleLogin {

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static User signedIn;

    /**
     * Both arguments are ignored: every instance shares one set of accounts and one signed-in
     * user, whatever Firebase reference it is given.
     */
    public SimpleLogin(Firebase ref, Context context) {
    }

    public void createUser(String email, String password, SimpleLoginAuthenticatedHandler handler) {
        synchronized (SimpleLogin.class) {
            if (users.containsKey(email)) {
                answer(handler, Error.EmailTaken, null);
                return;
            }
            User user = new User(String.valueOf(users.size() + 1), email);
            users.put(email, user);
            passwords.put(email, password);
            answer(handler, null, user);
        }
    }

    public void loginWithEmail(String email, String password, SimpleLoginAuthenticatedHandler handler) {
        synchronized (SimpleLogin.class) {
            User user = users.get(email);
            if (user == null) answer(handler, Error.UserDoesNotExist, null);
            else if (!passwords.get(email).equals(password)) answer(handler, Error.InvalidPassword, null);
            else answer(handler, null, signedIn = user);
        }
    }

    public void checkAuthStatus(SimpleLoginAuthenticatedHandler handler) {
        answer(handler, null, signedIn);
    }

    public void logout() {
        signedIn = null;
    }

    private static void answer(final SimpleLoginAuthenticatedHandler handler, final Error error, final User user) {
        new Handler(Looper.getMainLooper()).post(() -> handler.authenticated(error, user));
    }
}
