/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

import com.alibaba.common.lang.ClassLoaderUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.service.resource.BootstrapResourceLoaderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

/**
 * Makes each service once per instance from the key <code>services.&lt;name&gt;.class</code>,
 * the instances being named by the key <code>services.instances</code>.
 */
public class DefaultServiceManager implements ServiceManager {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private BootstrapResourceLoaderService bootstrapResourceLoaderService;

    private Configuration configuration;

    private String[] instanceNames;

    private Map instanceContexts = new HashMap();

    private Map services = new LinkedHashMap();

    private Map attributes = new HashMap();

    private List failedServices = new ArrayList();

    public void setBootstrapResourceLoaderService(BootstrapResourceLoaderService bootstrapResourceLoaderService) {
        this.bootstrapResourceLoaderService = bootstrapResourceLoaderService;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void init() {
        instanceNames = configuration.getStringArray("services.instances");
        instanceContexts.put(null, createServiceInstanceContext(null));
        for (int i = 0; i < instanceNames.length; i++) {
            instanceContexts.put(instanceNames[i], createServiceInstanceContext(instanceNames[i]));
        }
    }

    /**
     * Create the context of an instance; null names the root instance.
     */
    protected ServiceInstanceContext createServiceInstanceContext(String instanceName) {
        return new ServiceInstanceContext() {
        };
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Service getService(String name) {
        return getService(name, null);
    }

    public synchronized Service getService(String name, String instanceName) {
        String id = id(name, instanceName);
        Service service = (Service) services.get(id);
        if (service == null) {
            ServiceConfig config = new ServiceConfig(this, name, instanceName, configuration);
            String className = config.getConfiguration().getString("class");
            if (className == null) {
                throw new ServiceInstantiationException("No class configured for service " + id);
            }
            try {
                service = (Service) ClassLoaderUtil.loadClass(className).newInstance();
                service.init(config);
            } catch (Exception e) {
                throw new ServiceInstantiationException("Failed to instantiate service " + id, e);
            }
            services.put(id, service);
        }
        return service;
    }

    /**
     * The name of a service of an instance: <code>name</code> for the root, else
     * <code>name:instance</code>.
     */
    private static String id(String name, String instanceName) {
        return instanceName == null ? name : name + ":" + instanceName;
    }

    public String[] getInstanceNames() {
        return instanceNames;
    }

    public ServiceInstanceContext getServiceInstanceContext(String instanceName) {
        return (ServiceInstanceContext) instanceContexts.get(instanceName);
    }

    public void initAll() {
        // The service names of every "services.<name>.class" and "<instance>.services.<name>.class" key.
        Set names = new LinkedHashSet();
        for (Iterator i = configuration.getKeys(); i.hasNext();) {
            String key = (String) i.next();
            if (key.endsWith(".class")) {
                String path = key.substring(0, key.length() - ".class".length());
                int dot = path.lastIndexOf('.');
                String parent = path.substring(0, Math.max(dot, 0));
                if (parent.equals("services") || parent.endsWith(".services")) {
                    names.add(path.substring(dot + 1));
                }
            }
        }
        failedServices.clear();
        List instances = new ArrayList();
        instances.add(null);
        instances.addAll(Arrays.asList(instanceNames));
        for (Iterator i = instances.iterator(); i.hasNext();) {
            String instanceName = (String) i.next();
            for (Iterator j = names.iterator(); j.hasNext();) {
                String name = (String) j.next();
                if (new ServiceConfig(this, name, instanceName, configuration).getConfiguration().containsKey("class")) {
                    try {
                        getService(name, instanceName);
                    } catch (RuntimeException e) {
                        log.error(e.getMessage(), e);
                        failedServices.add(id(name, instanceName));
                    }
                }
            }
        }
    }

    public String[] getFailedServices() {
        return (String[]) failedServices.toArray(new String[failedServices.size()]);
    }

    public synchronized void reset() {
        for (Iterator i = services.values().iterator(); i.hasNext();) {
            ((Service) i.next()).reset();
        }
    }

    public synchronized void destroy() {
        services.clear();
    }
}
