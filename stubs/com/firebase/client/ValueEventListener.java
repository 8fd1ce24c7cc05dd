package com.firebase.client;

/** Stand-in for the Firebase client's listener (see Firebase). */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(FirebaseError error);
}
