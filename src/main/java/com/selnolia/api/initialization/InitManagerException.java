package com.selnolia.api.initialization;

/**
 * Thrown when an Initable fails to initialize.
 */
public class InitManagerException extends Exception {

    /**
     * Only the underlying failure is kept, as the cause.
     */
    public InitManagerException(Throwable aCause) {
        super(aCause);
    }
}
