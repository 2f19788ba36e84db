// Stand-in for Firebase Firestore: a document of the in-memory store, existing or not.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, collection + "/" + id + "/" + name);
    }

    /** options is always merge() here: the given fields are written, the others kept. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        // options is ignored; Firestore's set without merge replaces the whole document.
        store.write(collection, id, data);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.delete(collection, id);
        return Tasks.forResult(null);
    }
}
