/*
 * Stand-in for Cloud Firestore's collection reference (com.google.firebase.firestore): a path.
 */
package com.google.firebase.firestore;

import java.util.Objects;

/**
 * Joins paths with a slash and checks only for null, unlike Firestore, which also rejects a
 * document path with an odd number of segments or empty segments.
 */
public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = Objects.requireNonNull(path, "Provided collection path must not be null.");
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, path + "/" + Objects.requireNonNull(documentPath, "Provided document path must not be null."));
    }
}
