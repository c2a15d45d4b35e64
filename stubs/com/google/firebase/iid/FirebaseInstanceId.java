package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import unnamed.EventPublisher;

/**
 * Stand-in for Firebase Instance ID (not served here; Firebase is not rebuilt): built from the app
 * and the event subscriber, it asks nothing of them.
 */
public class FirebaseInstanceId {

    public FirebaseInstanceId(FirebaseApp app, EventPublisher subscriber) {
    }
}
