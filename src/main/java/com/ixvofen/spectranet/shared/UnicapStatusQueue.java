/*
 * FIFO queue of status job strings, with every operation locking the list. getJob returns null
 * when the queue is empty, pendingJobs reports the current size, and removeJob removes only the
 * first matching entry.
 */
package com.ixvofen.spectranet.shared;

import java.util.LinkedList;

class UnicapStatusQueue {
    private final LinkedList<String> jobs = new LinkedList<String>();

    public void putJob(String job) {
        synchronized (jobs) {
            jobs.addLast(job);
        }
    }

    public String getJob() {
        synchronized (jobs) {
            if (jobs.size() > 0) {
                return jobs.removeFirst();
            }
        }
        return null;
    }

    public int pendingJobs() {
        synchronized (jobs) {
            return jobs.size();
        }
    }

    public void removeJob(String strjob) {
        synchronized (jobs) {
            jobs.remove(strjob);
        }
    }

}
