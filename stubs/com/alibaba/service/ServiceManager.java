/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

import com.alibaba.service.resource.BootstrapResourceLoaderService;

import org.apache.commons.configuration.Configuration;

/**
 * Makes the configured services and keeps them per instance.
 */
public interface ServiceManager extends ServiceContext {
    void setBootstrapResourceLoaderService(BootstrapResourceLoaderService bootstrapResourceLoaderService);

    void setConfiguration(Configuration configuration);

    void init();

    void setAttribute(String name, Object value);

    /**
     * Return the service of the root instance.
     */
    Service getService(String name);

    Service getService(String name, String instanceName);

    String[] getInstanceNames();

    ServiceInstanceContext getServiceInstanceContext(String instanceName);

    /**
     * Make every configured service; failures are recorded, not thrown.
     */
    void initAll();

    /**
     * Return the services that initAll could not make, as <code>name</code> or
     * <code>name:instance</code>.
     */
    String[] getFailedServices();

    void reset();

    void destroy();
}
