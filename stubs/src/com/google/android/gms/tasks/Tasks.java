/*
 * Stand-in for Google Play services' Tasks (com.google.android.gms.tasks): a task that has succeeded with its result.
 */
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
