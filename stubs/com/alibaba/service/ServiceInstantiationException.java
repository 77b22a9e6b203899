/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

import com.alibaba.common.lang.exception.ChainedRuntimeException;

/**
 * Thrown when a service cannot be made or initialized.
 */
public class ServiceInstantiationException extends ChainedRuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceInstantiationException(String message) {
        super(message);
    }

    public ServiceInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
