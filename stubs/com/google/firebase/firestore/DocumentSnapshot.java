// Stand-in for Firebase Firestore: a document's fields as read.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The stored value, null when the field is missing. */
    public Object get(String field) {
        return data.get(field);
    }

    public Date getDate(String field) {
        Object v = data.get(field);
        return v == null ? null : ((Timestamp) v).toDate();
    }
}
