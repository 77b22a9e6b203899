/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

/**
 * Thrown when no <code>META-INF/services</code> resource names the service.
 */
public class ServiceNotFoundException extends ClassNotFoundException {
    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
