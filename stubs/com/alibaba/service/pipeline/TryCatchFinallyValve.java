/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.webx.service.rundata.RunData;

/**
 * A valve of three pipelines: try, catch when try fails, and finally.
 */
public class TryCatchFinallyValve implements Valve {
    /**
     * The rundata attribute that holds the exception while the catch pipeline runs.
     */
    public static final String EXCEPTION_KEY = "_exception_";

    private Pipeline tryPipeline;

    private Pipeline catchPipeline;

    private Pipeline finallyPipeline;

    void setPipelines(Pipeline tryPipeline, Pipeline catchPipeline, Pipeline finallyPipeline) {
        this.tryPipeline = tryPipeline;
        this.catchPipeline = catchPipeline;
        this.finallyPipeline = finallyPipeline;
    }

    public void invokeTryPipeline(RunData rundata) throws PipelineException {
        tryPipeline.invoke(rundata);
    }

    public void invokeCatchPipeline(RunData rundata, Throwable exception) throws PipelineException {
        rundata.setAttribute(EXCEPTION_KEY, exception);
        catchPipeline.invoke(rundata);
    }

    public void invokeFinallyPipeline(RunData rundata) throws PipelineException {
        finallyPipeline.invoke(rundata);
    }

    public void invoke(RunData rundata) throws PipelineException {
        try {
            invokeTryPipeline(rundata);
        } catch (Exception e) {
            invokeCatchPipeline(rundata, e);
        } finally {
            invokeFinallyPipeline(rundata);
        }
    }
}
