package com.alibaba.webx.scheme;

import com.alibaba.service.resource.BootstrapResourceLoaderService;
import com.alibaba.webx.controller.WebxInitializationException;

import java.util.Properties;

import org.apache.commons.configuration.Configuration;

/**
 * A scheme supplies the defaults of a Webx application: the configuration file, the classes of
 * the configuration loader and the service manager, and the default configuration.
 */
public interface Scheme {
    /**
     * Return the configuration file used when <code>webx.configuration</code> is not set.
     */
    String getDefaultConfiguration();

    /**
     * Return the configuration loader class used when
     * <code>webx.configuration.loader.class</code> is not set.
     */
    String getDefaultConfigurationLoaderClass();

    /**
     * Return the service manager class used when <code>service.manager.class</code> is not set.
     */
    String getDefaultServiceManagerClass();

    /**
     * Add the default configuration to the keys that the application's configuration lacks.
     * 
     * @throws WebxInitializationException if the default configuration cannot be loaded
     */
    void applyDefaultConfiguration(BootstrapResourceLoaderService bootstrapResourceLoaderService,
            Configuration configuration, Properties vars) throws WebxInitializationException;
}
