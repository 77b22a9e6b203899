/* Replacement for the outside com.alibaba.service.rundata class of the same name: only the members this project calls. */
package com.alibaba.service.rundata;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown when the RunData of a request cannot be made.
 */
public class RunDataException extends ChainedException {
    private static final long serialVersionUID = 1L;
}
