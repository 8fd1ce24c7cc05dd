package com.firebase.client;

/** Stand-in for the Firebase client's error; the in-memory tree (see Firebase) never cancels a listener. */
public class FirebaseError {
}
