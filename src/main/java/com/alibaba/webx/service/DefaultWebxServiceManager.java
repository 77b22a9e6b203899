/*
 * Makes every service instance context a WebxComponent named after the instance, so WebxUtil can
 * find a service's component, as LoaderTest checks for banana.
 */
package com.alibaba.webx.service;

import com.alibaba.service.DefaultServiceManager;
import com.alibaba.service.ServiceInstanceContext;
import com.alibaba.webx.WebxComponent;

/**
 * The service manager of Webx: each service instance is a component named after the instance.
 */
public class DefaultWebxServiceManager extends DefaultServiceManager {
    /**
     * Create the component of an instance; null names the root component.
     */
    protected ServiceInstanceContext createServiceInstanceContext(final String instanceName) {
        // A new anonymous component is made on each call; nothing here caches it.
        return new WebxComponent() {
            public String getName() {
                return instanceName;
            }
        };
    }
}
