// Stand-in for Firebase Firestore: the documents of a collection that pass the query's conditions.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * get() answers through a Task whose listeners run on the main thread.
 */
public class Query {
    final FirebaseFirestore store;
    final String path;
    private final Predicate<DocumentSnapshot> condition;

    Query(FirebaseFirestore store, String path, Predicate<DocumentSnapshot> condition) {
        this.store = store;
        this.path = path;
        this.condition = condition;
    }

    public Query whereEqualTo(String field, Object value) {
        // Compares with equals, so 1 and 1L differ; Firestore matches numbers by value.
        return new Query(store, path, condition.and(d -> Objects.equals(d.get(field), value)));
    }

    /** value is a Date: passes documents whose field holds an earlier time. */
    public Query whereLessThan(String field, Object value) {
        Timestamp v = new Timestamp((Date) value);
        return new Query(store, path, condition.and(d -> d.get(field) instanceof Timestamp && ((Timestamp) d.get(field)).compareTo(v) < 0));
    }

    /** The store is in memory, so every source reads the same documents. */
    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(new QuerySnapshot(store.read(path).stream().filter(condition).collect(Collectors.toList())));
    }
}
