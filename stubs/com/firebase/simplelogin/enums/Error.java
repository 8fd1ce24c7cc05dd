package com.firebase.simplelogin.enums;

/** Stand-in for Firebase's email sign-in errors (see SimpleLogin). */
public enum Error {
    UserDoesNotExist, InvalidPassword, EmailTaken
}
