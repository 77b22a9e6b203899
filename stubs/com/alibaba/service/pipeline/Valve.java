/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.webx.service.rundata.RunData;

/**
 * One step of a pipeline.
 */
public interface Valve {
    void invoke(RunData rundata) throws PipelineException;
}
