/* Replacement for the outside com.alibaba.service.configuration class of the same name: only the members this project calls. */
package com.alibaba.service.configuration;

import com.alibaba.common.configuration.ConfigurationLoader;

/**
 * The loader of service configuration files.
 */
public class ServiceConfigurationLoader extends ConfigurationLoader {
}
