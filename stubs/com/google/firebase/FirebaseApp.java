package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseApp (not served here; Firebase is not rebuilt): only the type
 * that components are looked up by.
 */
public class FirebaseApp {
}
