/*
 * Exception type for request context failures; it adds only a serialization version to
 * WebxException.
 */
package com.alibaba.webx.request.context;

import com.alibaba.webx.WebxException;

/**
 * Thrown when a request context cannot be made or committed.
 */
public class RequestContextException extends WebxException {
    private static final long serialVersionUID = 1L;
}
