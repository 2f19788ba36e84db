// Stand-in for Firebase Firestore: how set() writes; merge() is the one option the project uses.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /** Write the given fields and keep the document's others. */
    public static SetOptions merge() {
        return MERGE;
    }
}
