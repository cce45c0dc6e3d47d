/*
 * Holds an integer error code and an untyped data object, both fixed once constructed.
 */
package com.jalbenia.util;

public final class Result {
    public final int error;
    public final Object data;

    public Result(final int error, final Object data) {
        this.error = error;
        this.data = data;
    }
}
