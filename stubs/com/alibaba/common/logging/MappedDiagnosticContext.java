/* Replacement for the outside com.alibaba.common.logging class of the same name: only the members this project calls. */
package com.alibaba.common.logging;

import org.apache.log4j.MDC;

import java.util.Map;

/**
 * The per-thread diagnostic context of log4j.
 */
public class MappedDiagnosticContext {
    public void putMDC(String key, Object value) {
        MDC.put(key, value);
    }

    /**
     * Return the map of this thread, or null before anything was put.
     */
    public Map getMDCContext() {
        return MDC.getContext();
    }
}
