// Stand-in for Firebase Firestore: a change a write makes to the value already stored in a field.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public final class FieldValue {
    private final UnaryOperator<Object> change;

    private FieldValue(UnaryOperator<Object> change) {
        this.change = change;
    }

    Object applyTo(Object old) {
        return change.apply(old);
    }

    /** Adds l to a stored whole number; a missing or other value becomes l. */
    public static FieldValue increment(long l) {
        // A stored Integer or Double is replaced by l; Firestore adds to any stored number.
        return new FieldValue(old -> old instanceof Long ? (Long) old + l : l);
    }

    /** Appends each element the stored array lacks; a missing or other value becomes an array. */
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(old -> {
            List<Object> res = listOf(old);
            for (Object e : storedList(elements)) {
                if (!res.contains(e)) {
                    res.add(e);
                }
            }
            return res;
        });
    }

    /** Removes every occurrence of each element from the stored array. */
    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(old -> {
            List<Object> res = listOf(old);
            res.removeAll(storedList(elements));
            return res;
        });
    }

    private static List<Object> listOf(Object old) {
        return old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
    }

    private static List<Object> storedList(Object[] elements) {
        List<Object> res = new ArrayList<>();
        for (Object e : elements) {
            res.add(FirebaseFirestore.stored(e));
        }
        return res;
    }
}
