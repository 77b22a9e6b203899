/*
 * Read-only view of a controller. The servlet base uses it to reach the service manager, the
 * RunData service and the other shared services, plus its servlet paths and its component names,
 * paths and default.
 */
package com.alibaba.webx.controller;

import com.alibaba.service.ServiceManager;
import com.alibaba.service.rundata.RunDataService;
import com.alibaba.service.threadcontext.ThreadContextService;
import com.alibaba.webx.WebxComponent;
import com.alibaba.webx.scheme.Scheme;

import javax.servlet.ServletContext;

public interface WebxController {

    ServletContext getServletContext();

    ServiceManager getServiceManager();

    Scheme getScheme();

    RunDataService getRunDataService();

    ThreadContextService getThreadContextService();

    String[] getServletPaths();

    String[] getComponentNames();

    WebxComponent getComponent(String name);

    String getComponentPath(String name);

    String getDefaultComponentName();
}
