/*
 * A checked exception that carries only its message.
 */
package com.android.tools.fd.runtime;

/**
 * Stand-in for the Instant Run runtime's InstantReloadException: thrown when a dispatched
 * signature is not known.
 */
public class InstantReloadException extends Exception {
    private static final long serialVersionUID = 1L;

    public InstantReloadException(String message) {
        super(message);
    }
}
