/* Replacement for the outside com.alibaba.service.resource class of the same name: only the members this project calls. */
package com.alibaba.service.resource;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown when a resource does not exist.
 */
public class ResourceNotFoundException extends ChainedException {
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
