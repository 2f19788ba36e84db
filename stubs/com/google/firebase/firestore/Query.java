// Stand-in for Firebase Firestore: the documents of a collection that pass the query's conditions.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * whereLessThan passes only documents whose field holds a value of the same kind that sorts
 * before the given one. get() answers through a Task whose listeners run on the main thread.
 */
public class Query {
    final FirebaseFirestore store;
    final String path;
    private final List<Predicate<DocumentSnapshot>> conditions;

    Query(FirebaseFirestore store, String path, List<Predicate<DocumentSnapshot>> conditions) {
        this.store = store;
        this.path = path;
        this.conditions = conditions;
    }

    public Query whereEqualTo(String field, Object value) {
        Object v = FirebaseFirestore.stored(value);
        return where(d -> Objects.equals(d.get(field), v));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query whereLessThan(String field, Object value) {
        Object v = FirebaseFirestore.stored(value);
        return where(d -> {
            Object a = d.get(field);
            return a != null && a.getClass() == v.getClass() && a instanceof Comparable && ((Comparable) a).compareTo(v) < 0;
        });
    }

    /** The store is in memory, so every source reads the same documents. */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> res = new ArrayList<>();
        for (QueryDocumentSnapshot d : store.read(path)) {
            if (conditions.stream().allMatch(c -> c.test(d))) {
                res.add(d);
            }
        }
        return Tasks.forResult(new QuerySnapshot(res));
    }

    private Query where(Predicate<DocumentSnapshot> condition) {
        List<Predicate<DocumentSnapshot>> all = new ArrayList<>(conditions);
        all.add(condition);
        return new Query(store, path, all);
    }
}
