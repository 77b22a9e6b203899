/* Replacement for the outside com.alibaba.service.rundata class of the same name: only the members this project calls. */
package com.alibaba.service.rundata;

import com.alibaba.service.Service;
import com.alibaba.webx.service.rundata.RunData;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the RunData of each request.
 */
public interface RunDataService extends Service {
    String SERVICE_NAME = "RunDataService";

    RunData getRunData(HttpServletRequest request, HttpServletResponse response, ServletConfig servletConfig)
            throws RunDataException;

    /**
     * End the request context of the RunData.
     */
    void commitRequestContext(RunData rundata);
}
