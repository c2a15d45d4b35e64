package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import unnamed.EventPublisher;

/**
 * Stand-in for Firebase Instance ID (not served here; Firebase is not rebuilt): keeps the app and
 * the event subscriber it is built with.
 */
public class FirebaseInstanceId {
    public final FirebaseApp app;
    public final EventPublisher subscriber;

    public FirebaseInstanceId(FirebaseApp app, EventPublisher subscriber) {
        this.app = app;
        this.subscriber = subscriber;
    }
}
