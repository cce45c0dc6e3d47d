/*
 * Receives the finished task instance, whatever its type arguments.
 */
package com.ixvofen.spectranet.shared;

public interface ITaskCompleteListener {
    void onTaskComplete(TaskBase<?, ?> task);
}
