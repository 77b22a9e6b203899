/* Replacement for the outside com.alibaba.common.lang.exception class of the same name: only the members this project calls. */
package com.alibaba.common.lang.exception;

/**
 * A RuntimeException that may wrap another exception.
 */
public class ChainedRuntimeException extends RuntimeException implements ChainedThrowable {
    private static final long serialVersionUID = 1L;

    public ChainedRuntimeException() {
        super();
    }

    public ChainedRuntimeException(String message) {
        super(message);
    }

    public ChainedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedRuntimeException(Throwable cause) {
        super(cause);
    }
}
