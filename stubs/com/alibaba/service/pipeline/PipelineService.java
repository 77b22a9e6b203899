/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.service.Service;

/**
 * Holds the pipeline of an instance.
 */
public interface PipelineService extends Service {
    String SERVICE_NAME = "PipelineService";

    /**
     * Return the pipeline, or null when none is configured.
     */
    Pipeline getPipeline();
}
