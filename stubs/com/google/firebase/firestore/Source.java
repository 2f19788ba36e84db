// Stand-in for Firebase Firestore: where a read comes from; the in-memory store is server and cache at once.
package com.google.firebase.firestore;

public enum Source {
    /**
     * Firestore also has DEFAULT and CACHE.
     */
    SERVER
}
