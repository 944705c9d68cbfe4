/*
 * Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations): the
 * app installation's id, the one FirebaseInstanceId.getId() gives.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(FirebaseInstanceId.getInstance().getId());
    }
}
