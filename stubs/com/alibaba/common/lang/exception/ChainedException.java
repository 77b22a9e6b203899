/* Replacement for the outside com.alibaba.common.lang.exception class of the same name: only the members this project calls. */
package com.alibaba.common.lang.exception;

/**
 * A Exception that may wrap another exception.
 */
public class ChainedException extends Exception implements ChainedThrowable {
    private static final long serialVersionUID = 1L;

    public ChainedException() {
        super();
    }

    public ChainedException(String message) {
        super(message);
    }

    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedException(Throwable cause) {
        super(cause);
    }
}
