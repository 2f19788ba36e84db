// Stand-in for Firebase Firestore: a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, d -> true);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path, id);
    }

    /** Stores data as a new document under a fresh id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        // A UUID, where Firestore makes 20-character ids.
        DocumentReference doc = document(UUID.randomUUID().toString());
        store.write(path, doc.getId(), data);
        return Tasks.forResult(doc);
    }
}
