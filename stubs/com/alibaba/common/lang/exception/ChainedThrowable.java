/* Replacement for the outside com.alibaba.common.lang.exception class of the same name: only the members this project calls. */
package com.alibaba.common.lang.exception;

/**
 * An exception that may wrap another one.
 */
public interface ChainedThrowable {
    Throwable getCause();
}
