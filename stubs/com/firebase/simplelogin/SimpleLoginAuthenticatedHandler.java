package com.firebase.simplelogin;

import com.firebase.simplelogin.enums.Error;

/** Stand-in for Firebase's email sign-in answer (see SimpleLogin). */
public interface SimpleLoginAuthenticatedHandler {

    void authenticated(Error error, User user);
}
