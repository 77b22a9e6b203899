/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.common.lang.ClassLoaderUtil;
import com.alibaba.service.BaseService;
import com.alibaba.service.ServiceInstantiationException;

import org.apache.commons.configuration.Configuration;

/**
 * Builds the pipeline from the valve classes of the key <code>valve</code>. A
 * {@link TryCatchFinallyValve} among them gets its pipelines from the keys <code>try</code>,
 * <code>catch</code> and <code>finally</code>.
 */
public class DefaultPipelineService extends BaseService implements PipelineService {
    private Pipeline pipeline;

    protected void init() {
        Configuration configuration = getServiceConfig().getConfiguration();
        if (configuration.containsKey("valve")) {
            pipeline = createPipeline(configuration, "valve");
        }
    }

    private Pipeline createPipeline(Configuration configuration, String key) {
        String[] classNames = configuration.getStringArray(key);
        Valve[] valves = new Valve[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            try {
                valves[i] = (Valve) ClassLoaderUtil.loadClass(classNames[i].trim()).newInstance();
            } catch (Exception e) {
                throw new ServiceInstantiationException("Failed to create valve " + classNames[i], e);
            }
            if (key.equals("valve") && valves[i] instanceof TryCatchFinallyValve) {
                ((TryCatchFinallyValve) valves[i]).setPipelines(createPipeline(configuration, "try"),
                        createPipeline(configuration, "catch"), createPipeline(configuration, "finally"));
            }
        }
        return new Pipeline(valves);
    }

    public Pipeline getPipeline() {
        return pipeline;
    }
}
