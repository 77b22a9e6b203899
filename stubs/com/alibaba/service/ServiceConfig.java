/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

import com.alibaba.common.configuration.ConfigurationUtil;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;

/**
 * The configuration of one service in one instance.
 */
public class ServiceConfig {
    private final ServiceContext serviceContext;

    private final String serviceName;

    private final String instanceName;

    private final Configuration configuration;

    ServiceConfig(ServiceContext serviceContext, String serviceName, String instanceName,
            Configuration configuration) {
        this.serviceContext = serviceContext;
        this.serviceName = serviceName;
        this.instanceName = instanceName;
        this.configuration = configuration;
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }

    /**
     * Return the instance name, or null for the root instance.
     */
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * Return the keys of this service: those under <code>&lt;instance&gt;.services.&lt;name&gt;</code>
     * win over those under <code>services.&lt;name&gt;</code>.
     */
    public Configuration getConfiguration() {
        Configuration result = new BaseConfiguration();
        if (instanceName != null) {
            ConfigurationUtil.merge(result, configuration.subset(instanceName + ".services." + serviceName), null);
        }
        ConfigurationUtil.merge(result, configuration.subset("services." + serviceName), null);
        return result;
    }
}
