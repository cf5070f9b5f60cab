// Stand-in for Firebase Instance ID (a service that can't be had here): an id made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    /**
     * Makes a new random id in each process; the real Instance ID keeps its id across app starts.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }
}
