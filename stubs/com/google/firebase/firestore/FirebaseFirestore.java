// Stand-in for Firebase Firestore: an in-memory document store that lives as long as the process.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Documents are kept by collection path ("AD/OPEN_HISTORY/USER") and id.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized List<QueryDocumentSnapshot> read(String collection) {
        List<QueryDocumentSnapshot> res = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs(collection).entrySet()) {
            res.add(new QueryDocumentSnapshot(e.getKey(), new HashMap<>(e.getValue())));
        }
        return res;
    }

    /** Writes the fields of data and keeps the document's others. */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Object> doc = docs(collection).computeIfAbsent(id, k -> new HashMap<>());
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            doc.put(e.getKey(), v instanceof FieldValue ? ((FieldValue) v).applyTo(doc.get(e.getKey())) : stored(v));
        }
    }

    synchronized void delete(String collection, String id) {
        docs(collection).remove(id);
    }

    private Map<String, Map<String, Object>> docs(String collection) {
        return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
    }

    /** A Date is kept as a Timestamp, as Firestore returns it. */
    static Object stored(Object value) {
        // Other values stay as given, so an Integer is read back as an Integer; Firestore returns
        // whole numbers as Long.
        return value instanceof Date ? new Timestamp((Date) value) : value;
    }
}
