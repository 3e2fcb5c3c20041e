// Stand-in for com.google.android.gms.tasks.Task from Google Play services (not available here).
package com.google.android.gms.tasks;

/**
 * The result of an operation. Listeners are called on the main thread, as in Play services.
 */
public abstract class Task<TResult> {

    /**
     * Only this listener form exists here. The real Task also has Executor and Activity overloads
     * of it.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
