/*
 * Helpers that find the Webx controller and its components from the servlet context, the service
 * context or a service. Component lookups walk from a service to its configuration, then to the
 * service context and the controller stored there. The component is chosen by the given name or,
 * by default, by the service's instance name.
 */
package com.alibaba.webx.util;

import com.alibaba.service.Service;
import com.alibaba.service.ServiceConfig;
import com.alibaba.service.ServiceContext;
import com.alibaba.service.ServiceInstanceContext;
import com.alibaba.service.util.ServiceUtil;
import com.alibaba.webx.WebxComponent;
import com.alibaba.webx.WebxConstant;
import com.alibaba.webx.WebxRuntimeException;
import com.alibaba.webx.controller.WebxController;

import java.lang.ref.Reference;

import javax.servlet.ServletContext;

/**
 * 获取Webx框架中的各种组件的工具类
 * 
 */
public class WebxUtil extends ServiceUtil implements WebxConstant {
    /**
     * The servlet context holds the controller inside a java.lang.ref.Reference. A missing
     * attribute, a value of another type or a cleared reference each give null instead of an
     * error.
     */
    public static WebxController getWebxController(ServletContext context) {
        WebxController controller = null;
        try {
            Reference ref = (Reference) context.getAttribute(WEBX_CONTROLLER_KEY);
            controller = (WebxController) ref.get();
        } catch (ClassCastException ex) {
            // Do nothing
        } catch (NullPointerException ex) {
            // Do nothing
        }
        return controller;
    }

    /**
     * Unlike the servlet-context version, this one reads the controller stored directly, and a
     * missing or mistyped value throws WebxRuntimeException, so callers need not check for null.
     */
    public static WebxController getWebxController(ServiceContext context) {
        WebxController controller = null;
        try {
            controller = (WebxController) context.getAttribute(WEBX_CONTROLLER_KEY);
        } catch (ClassCastException ex) {
            // Do nothing
        }

        if (controller == null) {
            throw new WebxRuntimeException(
                    "Cannot get WebxController from the service context");
        } else {
            return controller;
        }
    }
    
    public static String getDefaultComponentName(ServiceContext serviceContext) {
        WebxController controller = getWebxController(serviceContext);
        return controller.getDefaultComponentName();
    }

    public static WebxComponent getWebxComponent(Service service) {
        return (service == null ? null : getWebxComponent(service
                .getServiceConfig()));
    }

    public static WebxComponent getWebxComponent(Service service,
            String componentName) {
        return (service == null ? null : getWebxComponent(
                service.getServiceConfig(), componentName));
    }

    /**
     * The service's instance name is used as the component name.
     */
    public static WebxComponent getWebxComponent(ServiceConfig serviceConfig) {
        return (serviceConfig == null ? null : getWebxComponent(serviceConfig
                .getServiceContext(), serviceConfig.getInstanceName()));
    }

    public static WebxComponent getWebxComponent(ServiceConfig serviceConfig,
            String componentName) {
        return (serviceConfig == null ? null : getWebxComponent(serviceConfig
                .getServiceContext(), componentName));
    }

    /**
     * A null service, config or context gives null, but a service context without a controller
     * still throws from getWebxController.
     */
    public static WebxComponent getWebxComponent(
            ServiceContext serviceContext,
            String componentName) {
        return (serviceContext == null ? null : getWebxController(
                serviceContext).getComponent(componentName));
    }

    /**
     * The WebxComponent found by the service's own instance name is returned as its service
     * instance context.
     */
    public static ServiceInstanceContext getServiceInstanceContext(Service service) {
        return getWebxComponent(service);
    }

    public static ServiceInstanceContext getServiceInstanceContext(Service service,
            String instanceName) {
        return getWebxComponent(service, instanceName);
    }
}
