package com.google.android.gms.tasks;

/** Stands for Play services' Task: the outcome of an asynchronous operation. */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
