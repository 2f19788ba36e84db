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
 * Documents are kept by collection path ("AD/OPEN_HISTORY/USER") and id. Values are stored as
 * Firestore returns them: a Date as a Timestamp, an Integer as a Long, lists element by element.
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
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                res.add(new QueryDocumentSnapshot(e.getKey(), new HashMap<>(e.getValue())));
            }
        }
        return res;
    }

    /** Writes the fields of data; merge keeps the document's other fields, else they are dropped. */
    synchronized void write(String collection, String id, Map<String, Object> data, boolean merge) {
        Map<String, Map<String, Object>> docs = collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
        Map<String, Object> old = docs.get(id);
        Map<String, Object> doc = merge && old != null ? new HashMap<>(old) : new HashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            doc.put(e.getKey(), v instanceof FieldValue ? ((FieldValue) v).applyTo(doc.get(e.getKey())) : stored(v));
        }
        docs.put(id, doc);
    }

    synchronized void delete(String collection, String id) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs != null) {
            docs.remove(id);
        }
    }

    static Object stored(Object value) {
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof List) {
            List<Object> res = new ArrayList<>();
            for (Object o : (List<?>) value) {
                res.add(stored(o));
            }
            return res;
        }
        return value;
    }
}
