/* Replacement for the outside com.alibaba.service.pipeline class of the same name: only the members this project calls. */
package com.alibaba.service.pipeline;

import com.alibaba.webx.service.rundata.RunData;

/**
 * Valves run in order.
 */
public class Pipeline {
    private final Valve[] valves;

    public Pipeline(Valve[] valves) {
        this.valves = valves;
    }

    public int getLength() {
        return valves.length;
    }

    public Valve getValve(int index) {
        return valves[index];
    }

    public void invoke(RunData rundata) throws PipelineException {
        for (int i = 0; i < valves.length; i++) {
            valves[i].invoke(rundata);
        }
    }
}
