/*
 * Exception of the Webx system, thrown for example when a component's pipeline is missing or
 * fails; each constructor hands its arguments to ChainedException.
 */
package com.alibaba.webx;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * The exception thrown by the Webx system.
 */
public class WebxException extends ChainedException {
    private final static long serialVersionUID = 3258128038024589879L;

    public WebxException() {
        super();
    }

    public WebxException(String msg) {
        super(msg);
    }

    public WebxException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Wraps a cause with no message of its own, as for pipeline failures.
     */
    public WebxException(Throwable cause) {
        super(cause);
    }
}
