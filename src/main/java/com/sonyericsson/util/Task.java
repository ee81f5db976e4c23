/*
 * Unit of work queued on a Worker: execute runs on the worker thread, finish afterwards unless
 * cancelled.
 */
package com.sonyericsson.util;

public abstract class Task {
    private final String name;
    
    public Task(final String name) {
        this.name = name;
    }
    
    public abstract void execute();
    
    public abstract void finish();
    
    public boolean replaces(final Task task) {
        return false;
    }
}
