/*
 * Instantiates a loader class named at runtime and lets it parse a URL with a property map into a
 * Commons Configuration; loadComponent folds one such result into a larger configuration under a
 * component name. Lookup, instantiation and cast failures are wrapped in DigesterException.
 */
package com.alibaba.webx.configuration;

import com.alibaba.common.configuration.ConfigurationLoader;
import com.alibaba.common.configuration.ConfigurationUtil;
import com.alibaba.common.configuration.digester.DigesterException;
import com.alibaba.common.lang.ClassLoaderUtil;
import com.alibaba.service.configuration.ServiceConfigurationLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

public class WebxConfigurationLoader extends ServiceConfigurationLoader {

    public static Configuration load(String clazz, File fileOrDir,
            Map properties) throws DigesterException {
        URL url;
        try {
            // Converts to a URL so that files and directories go through the same loading path as
            // the URL overload.
            url = fileOrDir.toURL();
        } catch (MalformedURLException e) {
            throw new DigesterException(e);
        }
        return load(clazz, url, properties);
    }
    
    public static Configuration load(String clazz, URL url, Map properties) throws DigesterException {
        ConfigurationLoader loader;
        try {
            Class c = ClassLoaderUtil.loadClass(clazz);
            // Needs an accessible no-argument constructor; a class that is not a
            // ConfigurationLoader fails at this cast and is wrapped like the other failures.
            loader = (ConfigurationLoader) c.newInstance();
        } catch (ClassNotFoundException e) {
            throw new DigesterException(e);
        } catch (InstantiationException e) {
            throw new DigesterException(e);
        } catch (IllegalAccessException e) {
            throw new DigesterException(e);
        } catch (ClassCastException e) {
            throw new DigesterException(e);
        }
        
        return (Configuration) loader.parse(url, properties);
    }
    
    public static void loadComponent(Configuration configuration, String name, String clazz, URL url, 
            Map properties) throws DigesterException {
        Configuration c = load(clazz, url, properties);
        // Adding the name only if it is absent keeps services.instances free of duplicates when a
        // component is loaded again.
        if (!configuration.getList("services.instances").contains(name)) {
            configuration.addProperty("services.instances", name);
        }
        ConfigurationUtil.merge(configuration, c, name);
    }    
}
