package com.google.firebase.components;

/**
 * Stand-in for Firebase's MissingDependencyException (firebase-common): thrown when a required
 * dependency of a component has no provider.
 */
public class MissingDependencyException extends RuntimeException {

    public MissingDependencyException(String message) {
        super(message);
    }
}
