/*
 * Builds a RunData for each request and keeps it in a request attribute until commitRequestContext
 * removes it, so getRunData must come first. The controller is looked up from the service context
 * on every call.
 */
package com.alibaba.webx.service.rundata;

import com.alibaba.service.BaseService;
import com.alibaba.service.rundata.RunDataService;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.request.context.RequestContextUtil;
import com.alibaba.webx.util.WebxUtil;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes the RunData of a request and keeps it as the request context until it is committed.
 */
public class DefaultRunDataService extends BaseService implements RunDataService {
    /**
     * The component is the one whose path is the request's servlet path, else the default
     * component.
     */
    public RunData getRunData(HttpServletRequest request, HttpServletResponse response, ServletConfig servletConfig) {
        WebxController controller = WebxUtil.getWebxController(getServiceConfig().getServiceContext());
        String component = controller.getDefaultComponentName();
        String[] componentNames = controller.getComponentNames();
        // Linear scan in which the first component whose path exactly equals the servlet path
        // wins. Example: servlet path "/banana" selects banana, whose path is "/banana"; "/x"
        // keeps the default, which may be null.
        for (int i = 0; i < componentNames.length; i++) {
            if (controller.getComponentPath(componentNames[i]).equals(request.getServletPath())) {
                component = componentNames[i];
                break;
            }
        }
        RunData rundata = new RunData(request, response, servletConfig, component);
        // Storing the RunData under REQUEST_CONTEXT_KEY lets RequestContextUtil find it later.
        request.setAttribute(RequestContextUtil.REQUEST_CONTEXT_KEY, rundata);
        return rundata;
    }

    public void commitRequestContext(RunData rundata) {
        rundata.getRequest().removeAttribute(RequestContextUtil.REQUEST_CONTEXT_KEY);
    }
}
