package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Stand-in for QuickBlox's chat, which keeps the robot online for its video calls and cannot be had
 * here: it signs in a user that was signed up with QBUsers and refuses a wrong password.
 */
public class QBChatService {

    private static final QBChatService instance = new QBChatService();
    private volatile QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void login(final QBUser user, final QBEntityCallback<Void> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (QBUsers.isSignedUp(user.getLogin(), user.getPassword())) {
                this.user = user;
                callback.onSuccess(null, null);
            } else {
                callback.onError(new QBResponseException(401, "Unauthorized"));
            }
        });
    }
}
