/*
 * Boots a Webx web application inside a servlet container. Setup happens through configure(),
 * which runs a fixed sequence: it creates the logging root, sets up log4j, picks a scheme, reads
 * servlet paths, loads the main and per-component configuration, creates and initializes the
 * service manager, captures core services and component contexts, and can optionally initialize
 * every service. Each setting is read through findInitParameter, which checks the servlet config
 * first, then the servlet context, then a default. The getters return fields that configure()
 * fills, so they are meaningful only after it has run. Setup failures surface as
 * WebxInitializationException, and problems found before log4j is ready are printed to standard
 * error by logLog.
 */
package com.alibaba.webx;

import com.alibaba.common.collection.ArrayHashSet;
import com.alibaba.common.configuration.ConfigurationUtil;
import com.alibaba.common.configuration.digester.DigesterException;
import com.alibaba.common.lang.ArrayUtil;
import com.alibaba.common.lang.ClassLoaderUtil;
import com.alibaba.common.lang.ExceptionUtil;
import com.alibaba.common.lang.ServiceNotFoundException;
import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.SystemUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.common.logging.spi.log4j.DOMConfigurator;
import com.alibaba.service.ServiceInstantiationException;
import com.alibaba.service.ServiceManager;
import com.alibaba.service.context.WebappBootstrapResourceLoaderService;
import com.alibaba.service.resource.BootstrapResourceLoaderService;
import com.alibaba.service.resource.ResourceLoaderService;
import com.alibaba.service.resource.ResourceNotFoundException;
import com.alibaba.service.rundata.RunDataService;
import com.alibaba.service.threadcontext.ThreadContextService;
import com.alibaba.webx.configuration.WebxConfigurationLoader;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.controller.WebxInitializationException;
import com.alibaba.webx.scheme.DefaultScheme;
import com.alibaba.webx.scheme.Scheme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.log4j.PropertyConfigurator;

/**
 * Utility class for loading a Webx application inside a web container.
 * It takes in charge of configuring and initializing all services of
 * a Webx application.
 *
 */
public class WebxLoader implements WebxController, WebxConstant {
    
    /**
     * Either the logger passed to the constructor or, if that was null, a logger for this class.
     */
    private Logger log;

    private ServletConfig servletConfig;
    
    private ServletContext servletContext;
    
    private ServiceManager serviceManager;
    
    private Scheme scheme;
    
    private RunDataService rundataService;
    
    private ThreadContextService threadContextService;
    
    /**
     * Extra servlet paths from init parameters, each starting with "/" and with duplicates
     * removed; empty when none are configured.
     */
    private String[] servletPaths;

    private String[] componentNames;

    /**
     * Maps each service instance name to its service instance context, and also holds the root
     * context under the null key.
     */
    private Map components;

    /**
     * Name of the default component, or null when none is configured or the configured name is not
     * a known component.
     */
    private String defaultComponent;
    
    /**
     * <p>
     * Create a new WebxLoader with the specified <code>servletContext</code>
     * and the the specified <code>servletConfig</code>.
     * </p>
     *
     * @param logger the logger to use
     * @param servletContext the servlet context of a web application
     * @param servletConfig the servlet config of a servlet
     */
    public WebxLoader(Logger logger, ServletContext servletContext, ServletConfig servletConfig) {
        this.log = logger;
        this.servletContext = servletContext;
        this.servletConfig = servletConfig;
        
        // A null logger is allowed and replaced here, so later code can always call log.
        if (log == null) {
            log = LoggerFactory.getLogger(WebxLoader.class);
        }
        // The servlet context is required because findInitParameter always falls back to it, while
        // servletConfig may be null.
        if (this.servletContext == null) {
            throw new IllegalArgumentException("missing argument: servletContext");
        }
    }
    
    /**
     * Return the servlet context of this Webx application.
     */
    public ServletContext getServletContext() {
        return servletContext;
    }
    
    /**
     * Return the service manager of this Webx application.
     */
    public ServiceManager getServiceManager() {
        return serviceManager;
    }
    
    /**
     * Return the scheme of this Webx application.
     */
    public Scheme getScheme() {
        return scheme;
    }
    
    /**
     * Return the rundata service of this Webx application.
     */
    public RunDataService getRunDataService() {
        return rundataService;
    }
    
    /**
     * Return the thread context service of this Webx application.
     */
    public ThreadContextService getThreadContextService() {
        return threadContextService;
    }
    
    /**
     * Return an array of servlet paths specified by the initialization parameter
     * <code>webx.servlet.paths</code>.
     */
    public String[] getServletPaths() {
        return servletPaths;
    }

    /**
     * Return an array of instance names of components with each
     * component handles a sub application.
     * 
     * @see #getComponentPath(String)
     */
    public String[] getComponentNames() {
        return componentNames;
    }
    
    /**
     * Return a component with the specified component name.
     * 
     * @param component the component name
     * @return the component context
     */
    public WebxComponent getComponent(String component) {
        // Passing null returns the root context registered in configureWebxController.
        return (WebxComponent) components.get(component);
    }
    
    /**
     * Return the servlet path of a component name.
     * 
     * The convention is that, by default, a component named &quot;banana&quot;
     * is searched under &quot;/banana&quot; servlet path.
     * 
     * @param component the component name
     * @return the servlet path
     */
    public String getComponentPath(String component) {
        // For example, with default component "banana", "banana" maps to "" and "apple" maps to
        // "/apple"; with no default component, only null maps to "".
        if (component == null || component.equals(getDefaultComponentName())) {
            return "";
        } else {
            return "/" + component;
        }
    }

    /**
     * Return the name of the default component.
     * 
     * @return the root component name
     */
    public String getDefaultComponentName() {
        return defaultComponent;
    }
    
    /**
     * Initialize the Webx application and enable it to be ready to
     * handle remote requests.
     * 
     * @throws WebxInitializationException if error occurred
     */
    public void configure() throws WebxInitializationException {
        // The order matters: the logging root path goes into vars before log4j reads them, the
        // scheme supplies defaults for the configuration and service manager steps, and the
        // service manager must exist before the controller fields and services are set up.
        File loggingRoot = configureLoggingRoot();
        
        WebappBootstrapResourceLoaderService bootstrapResourceLoaderService
             = new WebappBootstrapResourceLoaderService(servletContext);
        
        // System properties act as defaults here, and the three host and logging values are
        // layered on top; vars is then passed to the log4j configurators and the configuration
        // loaders.
        Properties vars = new Properties(System.getProperties());
        vars.setProperty(LOGGING_ROOT_KEY, loggingRoot.getAbsolutePath());
        vars.setProperty(LOCAL_HOST_KEY, SystemUtil.getHostInfo().getName());
        vars.setProperty(LOCAL_ADDRESS_KEY, SystemUtil.getHostInfo().getAddress());

        configureLog4j(bootstrapResourceLoaderService, vars);
        
        log.info("===================================================");
        log.info("Logging root is " + loggingRoot);
        
        scheme = configureScheme(bootstrapResourceLoaderService);
        servletPaths = configureServletPaths();
        
        Configuration configuration = configureWebx(bootstrapResourceLoaderService, vars, scheme);
        // Gives the scheme a chance to add its defaults to the loaded configuration before the
        // service manager receives it.
        scheme.applyDefaultConfiguration(bootstrapResourceLoaderService, configuration, vars);
        if (log.isDebugEnabled()) {
            log.debug("WebxController initialized with configuration: \n" + ConfigurationUtil.list(configuration));
        }
        
        serviceManager = configureServiceManager(bootstrapResourceLoaderService, configuration, scheme);
        configureWebxController();
        
        configureAllServices();
    }
    
    private File configureLoggingRoot() {
        // For example, a servlet named "webx" gets "<home>/.webx/webx/logs", and without a servlet
        // config the default is "<home>/.webx/logs".
        String servletPath = "";
        if (servletConfig != null) {
            servletPath = "/" + servletConfig.getServletName();
        }
        String defaultLoggingRoot = SystemUtil.getUserInfo().getHomeDir()
                + "/.webx" + servletPath + "/logs";
        String loggingRoot = findInitParameter(LOGGING_ROOT_KEY, defaultLoggingRoot);
        File fileLoggingRoot = new File(loggingRoot);
        // The result of mkdirs is not used; the check below reports an unusable directory only on
        // standard error and still returns it.
        fileLoggingRoot.mkdirs();
        if (!fileLoggingRoot.exists() || !fileLoggingRoot.isDirectory() || !fileLoggingRoot.canWrite()) {
            logLog("Cannot create directory for logs: " + fileLoggingRoot.getAbsolutePath());
        }
        // Printed to standard output because log4j is not configured yet at this point.
        System.out.println("WebxController logs will be written to " + fileLoggingRoot.getAbsolutePath());
        return fileLoggingRoot;
    }
    
    private void configureLog4j(BootstrapResourceLoaderService bootstrapResourceLoaderService,
            Properties vars) {
        String log4jConfiguration = findInitParameter(LOG4J_CONFIGURATION_KEY, LOG4J_CONFIGURATION_DEFAULT);  
        URL configurationURL = null;
        try {
            // A missing log4j file is reported on standard error, and the method returns before
            // the bootstrap loader is marked logger-ready.
            configurationURL = bootstrapResourceLoaderService.getResourceAsURL(log4jConfiguration);
        } catch (ResourceNotFoundException e) {
            logLog("Log4j configuration file does not exist: " + log4jConfiguration);
            return;
        }
        String filename = configurationURL.getFile();
        // The configurator is chosen by the file name suffix: XML files go to DOMConfigurator, and
        // anything else is read as a properties file.
        if (filename.endsWith(LOG4J_CONFIGURATION_XML)) {
            DOMConfigurator.configure(configurationURL, vars);       
        } else {
            // The new Properties uses the shared vars only as defaults, so entries loaded from the
            // file take precedence without changing the caller's vars object.
            vars = new Properties(vars);
            try (InputStream istream = configurationURL.openStream()) {
                vars.load(istream);
                PropertyConfigurator.configure(vars);
                log.info("Configured log4j from " + log4jConfiguration);
            } catch (IOException e) {
                // A read failure is only reported, and the loader is still marked logger-ready
                // below.
                logLog("Could not open Log4j configuration file " + configurationURL.toExternalForm(), e);
            }
        }

        bootstrapResourceLoaderService.setLoggerReady(true);
    }
    
    private Scheme configureScheme(BootstrapResourceLoaderService bootstrapResourceLoaderService)
            throws WebxInitializationException {
        // A null result means no scheme was named, which switches the missing-class case below
        // from fatal to falling back to the default scheme.
        String schemeName = findInitParameter(WEBX_SCHEME_KEY, null);
        boolean schemeSpecified = true;
        Scheme scheme = null;
        if (schemeName == null) {
            // no scheme specified: try the turbine scheme first
            schemeName = WEBX_SCHEME_DEFAULT;
            schemeSpecified = false;
        }
        String serviceId = WEBX_SCHEME_PREFIX + schemeName;
        if (log.isDebugEnabled()) {
            log.debug("Looking for " + schemeName + " scheme");
        }

        Class schemeClass = null;
        Exception exception = null;
        try {
            // ServiceNotFoundException means no service declaration exists, so both schemeClass
            // and exception stay null, whereas ClassNotFoundException is kept as a failure.
            schemeClass = ClassLoaderUtil.loadServiceClass(serviceId);
        } catch (ServiceNotFoundException e) {
        } catch (ClassNotFoundException e) {
            exception = e;
        }
        // A scheme the user named explicitly must exist; if the default name is missing,
        // DefaultScheme is used instead, and schemeName is set to null so the log message says
        // "default scheme".
        if (schemeClass == null && exception == null) {
            if (schemeSpecified) {
                String message = "Scheme " + schemeName + " could not be found"; 
                log.error(message);
                throw new WebxInitializationException(message);
            } else {
                log.info("Scheme " + schemeName + " could not be found, fallback to default scheme");
                schemeName = null;
                schemeClass = DefaultScheme.class;
            }
        }
        if (exception == null) {
            if (schemeName != null && log.isDebugEnabled()) {
                log.debug("Found " + schemeName + " scheme from the class path: " + serviceId);
            }
            try {
                // Casting a class that is not a Scheme raises ClassCastException, which is
                // collected with the instantiation errors and rethrown below.
                scheme = (Scheme) schemeClass.newInstance();
                if (schemeName != null) {
                    log.info("Loaded " + schemeName + " scheme: " + schemeClass.getName());
                } else {
                    log.info("Loaded default scheme: " + schemeClass.getName());
                }
            } catch (InstantiationException e) {
                exception = e;
            } catch (IllegalAccessException e) {
                exception = e;
            } catch (ClassCastException e) {
                exception = e;
            }
        }
        if (exception != null) {
            String message = "Failed to load " + schemeName + " scheme from " + serviceId; 
            log.error(message, exception);
            throw new WebxInitializationException(message, exception);
        }
        return scheme;
    }
    
    /**
     * <p>
     * Returns an array of Strings describing the servlet paths
     * (other than the default servlet path)
     * under which the webx servlet is installed, or an empty array if only the
     * default servlet path is used.
     * </p>
     * 
     * @return array of servlet paths
     */
    private String[] configureServletPaths() {
        // Example: "/a/, b ,/a" splits into "/a/", "b" and "/a", is trimmed of spaces and slashes
        // to "a", "b" and "a", is prefixed to "/a", "/b" and "/a", and then the set reduces it to
        // "/a" and "/b".
        String paths = findInitParameter(SERVLET_PATHS_KEY, "");
        List collection = ArrayUtil.toList(StringUtil.split(paths, ", "), new ArrayList());
        for (int i = 0; i < collection.size(); i++) {
            String servletPath = StringUtil.trimToNull((String) collection.get(i), " /");
            if (servletPath == null) {
                // The index is decremented after a removal so that the element shifted into this
                // position is not skipped.
                collection.remove(i--);
            } else {
                collection.set(i, "/" + servletPath);
            }
        }
        Set set = new ArrayHashSet(collection);
        return (String[]) set.toArray(new String[set.size()]);
    }
    
    private Configuration configureWebx(BootstrapResourceLoaderService bootstrapResourceLoaderService,
            Properties vars, Scheme scheme) throws WebxInitializationException {
        // The same file name is used for the main configuration and for each component's
        // configuration below.
        String webxConfiguration = findInitParameter(WEBX_CONFIGURATION_KEY,
                scheme.getDefaultConfiguration());
        URL webxConfigurationURL = null;
        try {
            webxConfigurationURL = bootstrapResourceLoaderService.getResourceAsURL(webxConfiguration);
        } catch (ResourceNotFoundException e) {
            // A missing main file is not fatal; the code then starts from an empty
            // BaseConfiguration.
            log.debug("Configuration file does not exist: " + webxConfiguration);
            // fallthrow
        }

        String webxConfigurationLoaderClass = findInitParameter(WEBX_CONFIGURATION_LOADER_CLASS_KEY,
                scheme.getDefaultConfigurationLoaderClass());
        
        Configuration configuration;
        try {
            if (webxConfigurationURL == null) {
                configuration = new BaseConfiguration();
            } else {
                configuration = WebxConfigurationLoader.load(webxConfigurationLoaderClass, webxConfigurationURL, vars);
            }
        } catch (DigesterException e) {
            String message = "Failed loading configuration file " + webxConfiguration;
            log.error(message, e);
            throw new WebxInitializationException(message, e); 
        }
        if (webxConfigurationURL != null) {
            log.info("Loaded configuration from " + webxConfigurationURL.toExternalForm());
        }
        
        // Component names come from a comma- or space-separated init parameter, and a null result
        // from split is guarded against.
        String[] componentNames = StringUtil.split(findInitParameter(
                COMPONENTS_KEY, ""), ", ");
        if (componentNames != null) {
            for (int i = 0; i < componentNames.length; i++) {
                componentNames[i] = StringUtil.trim(componentNames[i]);
            }
            for (int i = 0; i < componentNames.length; i++) {
                String componentName = componentNames[i];
                
                // Each component gets its own resource loader from the bootstrap loader, so the
                // same file name can resolve to a different file for each component.
                ResourceLoaderService componentResourceLoaderService =
                    (ResourceLoaderService) bootstrapResourceLoaderService.getInstance(componentName);
                // Reset for each component so that a URL from the previous iteration is neither
                // loaded nor logged for this one.
                webxConfigurationURL = null;
                try {
                    try {
                        webxConfigurationURL = componentResourceLoaderService.getResourceAsURL(webxConfiguration);
                    } catch (ResourceNotFoundException e) {
                        // A component without its own file is only warned about, and its
                        // configuration is skipped.
                        log.warn("Configuration file of component " + componentName + " does not exist: "
                                + webxConfiguration + ", component will not be initialized", e);
                    }
                    if (webxConfigurationURL != null) {
                        // Component settings are merged into the shared configuration object under
                        // the component name.
                        WebxConfigurationLoader.loadComponent(configuration, componentName,
                                webxConfigurationLoaderClass, webxConfigurationURL, vars);
                    }
                } catch (DigesterException e) {
                    String message = "Failed loading configuration file for component " + componentName
                            + ": " + webxConfiguration;
                    log.error(message, e);
                    throw new WebxInitializationException(message, e); 
                }
                if (webxConfigurationURL != null) {
                    log.info("Loaded configuration for component " + componentName + " from "
                            + webxConfigurationURL.toExternalForm());
                }
            }
        }

        return configuration;
    }
    
    private ServiceManager configureServiceManager(
            BootstrapResourceLoaderService bootstrapResourceLoaderService,
            Configuration configuration, Scheme scheme) throws WebxInitializationException {
        // The class name comes from an init parameter or from the scheme's default; loading,
        // instantiation and cast errors all become a WebxInitializationException.
        String className = findInitParameter(SERVICE_MANAGER_CLASS_KEY,
                scheme.getDefaultServiceManagerClass());
        Exception exception = null;
        ServiceManager serviceManager = null;
        try {
            serviceManager = (ServiceManager) ClassLoaderUtil.loadClass(className).newInstance();
        } catch (InstantiationException e) {
            exception = e;
        } catch (IllegalAccessException e) {
            exception = e;
        } catch (ClassNotFoundException e) {
            exception = e;
        } catch (ClassCastException e) {
            exception = e;
        }
        if (exception != null) {
            String message = "Failed loading service manager: " + className;
            log.error(message, exception);
            throw new WebxInitializationException(message, exception); 
        }
        
        // The bootstrap loader and the configuration must both be set before init() is called.
        serviceManager.setBootstrapResourceLoaderService(bootstrapResourceLoaderService);
        serviceManager.setConfiguration(configuration);
        try {
            serviceManager.init();
        } catch (RuntimeException e) {
            String message = "Failed initializing service manager";
            log.error(message, e);
            throw new WebxInitializationException(message, e); 
        }
        // Registers this loader as an attribute of the service manager under the same key used for
        // the servlet context below.
        serviceManager.setAttribute(WEBX_CONTROLLER_KEY, this);
        return serviceManager;
    }

    private void configureWebxController() throws WebxInitializationException {
        // Only a failure of the thread context service is tolerated; this lookup is not caught
        // here, so its failure propagates out of configure().
        rundataService = (RunDataService) serviceManager.getService(RunDataService.SERVICE_NAME);
        try {
            threadContextService = (ThreadContextService) serviceManager.getService(ThreadContextService.SERVICE_NAME);
        } catch (ServiceInstantiationException e) {
            log.warn("Failed to instantiate ThreadContextService, some services such as JspService may fail", e);
        }
        // Cloning gives this loader its own array, separate from the one returned by the service
        // manager.
        componentNames = serviceManager.getInstanceNames().clone();
        components = new HashMap();
        for (int i = 0; i < componentNames.length; i++) {
            String componentName = componentNames[i];
            components.put(componentName, serviceManager.getServiceInstanceContext(componentName));
        }
        // the root component context is registered under the null key
        components.put(null, serviceManager.getServiceInstanceContext(null));
        // An unknown default component is dropped with a warning, after which every named
        // component maps to "/" plus its name in getComponentPath.
        defaultComponent = findInitParameter(DEFAULT_COMPONENT_KEY, null);
        if (StringUtil.isEmpty(defaultComponent)) {
            defaultComponent = null;
        }
        if (defaultComponent != null && !ArrayUtil.contains(componentNames, defaultComponent)) {
            log.warn("The default component \"" + defaultComponent
                    + "\" specified in the web.xml does not exist");
            defaultComponent = null;
        }
        
        log.info("Saved webx controller into servlet context: name=webx.controller");
        // Stored as a WeakReference so that the servlet context attribute alone does not keep this
        // loader reachable.
        servletContext.setAttribute(WEBX_CONTROLLER_KEY, new WeakReference(this));
    }
    
    private void configureAllServices() throws WebxInitializationException {
        // Boolean.valueOf is true only for the text "true", ignoring case, so any other value
        // skips eager initialization.
        String initAllServices = findInitParameter(INIT_ALL_SERVICES, INIT_ALL_SERVICES_DEFAULT);
        if (Boolean.valueOf(initAllServices).booleanValue()) {
            // An exception from initAll is held back so that the names of failed services can
            // still be collected and reported together.
            RuntimeException failure = null;
            try {
                serviceManager.initAll();
            } catch (RuntimeException e) {
                failure = e;
            }
            String[] serviceNames = serviceManager.getFailedServices(); 
            StringBuffer buffer = new StringBuffer("Failed to initialize services");
            if (serviceNames.length > 0) {
                buffer.append(":\n");
                for (int i = 0; i < serviceNames.length; i++) {
                    buffer.append("  ").append(serviceNames[i]).append("\n");
                }
            }
            // The method throws if any service failed or initAll threw; the cause is null when
            // only the failed-service list is non-empty.
            if (serviceNames.length > 0 || failure != null) {
                throw new WebxInitializationException(buffer.toString(), failure);
            }
        }
    }

    protected void logLog(String message) {
        logLog(message, null);
    }
    
    /**
     * Writes to standard error, which is why it is used before log4j is configured; a given cause
     * has its stack trace appended.
     */
    protected void logLog(String message, Throwable cause) {
        if (cause != null) {
            message = message + "\n" + ExceptionUtil.getStackTrace(cause);
        }
        System.err.println(message);
    }

    /**
     * Example: with no servlet config and the context parameter "x", the result is "x"; when
     * neither source has a value, the default is trimmed and an empty default becomes null.
     */
    protected String findInitParameter(String name, String defaultValue) {
        String value = null;
        if (servletConfig != null) {
            value = servletConfig.getInitParameter(name);
        }
        if (StringUtil.isEmpty(value)) {
            value = servletContext.getInitParameter(name);
        }
        if (StringUtil.isEmpty(value)) {
            value = defaultValue;
        }
        return StringUtil.trimToNull(value);
    }

}
