/*
 * Unchecked exception for Webx runtime failures, built on ChainedRuntimeException and offering the
 * usual message and cause constructors.
 */
package com.alibaba.webx;

import com.alibaba.common.lang.exception.ChainedRuntimeException;

public class WebxRuntimeException extends ChainedRuntimeException {
    
    private static final long serialVersionUID = 3907209347221239097L;

    public WebxRuntimeException() {
        super();
    }

    public WebxRuntimeException(String message) {
        super(message);
    }

    public WebxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebxRuntimeException(Throwable cause) {
        super(cause);
    }

}
