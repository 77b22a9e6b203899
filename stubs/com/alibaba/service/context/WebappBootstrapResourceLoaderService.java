/* Replacement for the outside com.alibaba.service.context class of the same name: only the members this project calls. */
package com.alibaba.service.context;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.service.resource.BootstrapResourceLoaderService;
import com.alibaba.service.resource.ResourceLoaderService;
import com.alibaba.service.resource.ResourceNotFoundException;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * Finds resources of a web application: <code>/classpath/x</code> is the class-path resource
 * <code>x</code>, any other name a resource of the servlet context.
 */
public class WebappBootstrapResourceLoaderService implements BootstrapResourceLoaderService {
    private static final String CLASSPATH_PREFIX = "/classpath/";

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ServletContext servletContext;

    private boolean loggerReady;

    public WebappBootstrapResourceLoaderService(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public void setLoggerReady(boolean loggerReady) {
        this.loggerReady = loggerReady;
    }

    public URL getResourceAsURL(String name) throws ResourceNotFoundException {
        URL url = null;
        if (name.startsWith(CLASSPATH_PREFIX)) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            url = loader.getResource(name.substring(CLASSPATH_PREFIX.length()));
        } else {
            try {
                url = servletContext.getResource(name);
            } catch (MalformedURLException e) {
                // not a valid resource path: not found
            }
        }
        if (loggerReady && log.isDebugEnabled()) {
            log.debug("Resource " + name + (url == null ? " not found" : " found: " + url));
        }
        if (url == null) {
            throw new ResourceNotFoundException("Could not find resource " + name);
        }
        return url;
    }

    /**
     * Return a loader that finds <code>name</code> of the instance as <code>/instance + name</code>.
     */
    public ResourceLoaderService getInstance(final String instanceName) {
        return new ResourceLoaderService() {
            public URL getResourceAsURL(String name) throws ResourceNotFoundException {
                return WebappBootstrapResourceLoaderService.this.getResourceAsURL("/" + instanceName + name);
            }
        };
    }
}
