/*
 * Fallback scheme whose getters return WebxConstant values and whose default configuration is read
 * through the bootstrap resource loader. applyDefaultConfiguration resolves the default file to a
 * URL, parses it with the default loader class and the caller's variables, then merges it under
 * the application's configuration. LoaderTest checks the outcome: an application key such as
 * services.PipelineService.class keeps its value, while the absent RunDataService key gains the
 * default class.
 */
package com.alibaba.webx.scheme;

import com.alibaba.common.configuration.ConfigurationUtil;
import com.alibaba.common.configuration.digester.DigesterException;
import com.alibaba.service.resource.BootstrapResourceLoaderService;
import com.alibaba.service.resource.ResourceNotFoundException;
import com.alibaba.webx.WebxConstant;
import com.alibaba.webx.configuration.WebxConfigurationLoader;
import com.alibaba.webx.controller.WebxInitializationException;

import java.util.Properties;

import org.apache.commons.configuration.Configuration;

/**
 * The scheme used when no other scheme is found: the defaults of {@link WebxConstant} and the
 * services of <code>webx-default.xml</code>.
 */
public class DefaultScheme implements Scheme, WebxConstant {
    public String getDefaultConfiguration() {
        return WEBX_CONFIGURATION_DEFAULT;
    }

    public String getDefaultConfigurationLoaderClass() {
        return WEBX_CONFIGURATION_LOADER_CLASS_DEFAULT;
    }

    public String getDefaultServiceManagerClass() {
        return SERVICE_MANAGER_CLASS_DEFAULT;
    }

    /**
     * Merge <code>webx-default.xml</code> into the configuration; the application's keys win.
     */
    public void applyDefaultConfiguration(BootstrapResourceLoaderService bootstrapResourceLoaderService,
            Configuration configuration, Properties vars) throws WebxInitializationException {
        try {
            // Parsing goes through getDefaultConfigurationLoaderClass, so a subclass overriding
            // that getter also changes how the default file is read.
            Configuration defaults = WebxConfigurationLoader.load(getDefaultConfigurationLoaderClass(),
                    bootstrapResourceLoaderService.getResourceAsURL(WEBX_CONFIGURATION_DEFAULT_FILE), vars);
            ConfigurationUtil.merge(configuration, defaults, null);
        } catch (ResourceNotFoundException e) {
            // A missing file and a parse failure both become an initialization failure that
            // carries the file name and the cause.
            throw new WebxInitializationException("Failed loading " + WEBX_CONFIGURATION_DEFAULT_FILE, e);
        } catch (DigesterException e) {
            throw new WebxInitializationException("Failed loading " + WEBX_CONFIGURATION_DEFAULT_FILE, e);
        }
    }
}
