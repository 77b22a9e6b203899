/*
 * Exception type that configure() declares when controller setup fails. It is built on
 * ChainedException, and its four constructors cover every combination of message and cause.
 */
package com.alibaba.webx.controller;

import com.alibaba.common.lang.exception.ChainedException;

public class WebxInitializationException extends ChainedException {

    private static final long serialVersionUID = 3257848792169525298L;

    public WebxInitializationException() {
        super();
    }

    public WebxInitializationException(String message) {
        super(message);
    }

    public WebxInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebxInitializationException(Throwable cause) {
        super(cause);
    }
}
