/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.common.lang.exception.ChainedException;

/**
 * Thrown by a valve that fails.
 */
public class PipelineException extends ChainedException {
    private static final long serialVersionUID = 1L;
}
