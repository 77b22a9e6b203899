/* Replacement for the outside com.alibaba.common.configuration.digester class of the same name: only the members this project calls. */
package com.alibaba.common.configuration.digester;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown when a configuration file cannot be read.
 */
public class DigesterException extends ChainedException {
    private static final long serialVersionUID = 1L;

    public DigesterException(String message, Throwable cause) {
        super(message, cause);
    }

    public DigesterException(Throwable cause) {
        super(cause);
    }
}
