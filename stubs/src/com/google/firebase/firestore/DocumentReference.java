/*
 * Stand-in for Cloud Firestore's document reference (com.google.firebase.firestore): set replaces the
 * document's fields with a copy of those given, get reads what is stored (a snapshot that does not
 * exist when nothing is). Both tasks have completed when returned.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + Objects.requireNonNull(collectionPath, "Provided collection path must not be null."));
    }

    public Task<Void> set(Map<String, Object> data) {
        db.documents.put(path, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = db.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
    }
}
