package com.ixvofen.spectranet.shared;

/**
 * A single boolean flag rather than a counting semaphore. Three setEvent calls before a wait
 * release that wait only once.
 */
class UnicapSemaphore {
    private boolean signal = false;

    public synchronized void setEvent() {
        this.signal = true;
        this.notify(); // notify() is used to unblock one waiting threads
    }

    // call resetEvent to make the waiting threads again to wait state.
    public synchronized void resetEvent() {
        this.signal = false;
    }

    public synchronized void waitEvent() throws InterruptedException {

        try {
            // The loop rechecks the flag, so a spurious wakeup does not return early.
            while (!this.signal)
                wait();
        } catch (InterruptedException e) {
        } catch (Exception e) {

        } finally {
            // The flag is cleared on exit, so the next wait blocks until another setEvent.
            this.signal = false;
        }

    }



    /**
     * Waits at most once and returns after the timeout even without a signal. wait(0) blocks until
     * notified.
     */
    public synchronized void waitEventForTime(long millisecond) throws InterruptedException {

        try {
            if (!this.signal)
                wait(millisecond);
        } catch (InterruptedException e) {
        } catch (Exception e) {

        } finally {
            this.signal = false;
        }

    }

}
