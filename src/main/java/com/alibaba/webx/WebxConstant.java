package com.alibaba.webx;

import com.alibaba.common.lang.ClassUtil;

/**
 * The interface defines the constants used for configuring webx system.
 */
public interface WebxConstant {
    /**
     * The configuration key to identify if initializing all the services
     * configured at the beginning of Webx startup.
     * <p>
     * The valid value of this configuration is <i>true</i> or <i>false</i>.
     */
    public static final String INIT_ALL_SERVICES = "initAllServices";

    /**
     * The default value for INIT_ALL_SERVICES.
     * 
     * @see #INIT_ALL_SERVICES
     */
    public static final String INIT_ALL_SERVICES_DEFAULT = "false";

    /**
     * The key for configuration of the root directory where logging is enabled.
     */
    public static final String LOGGING_ROOT_KEY = "loggingRoot";

    /**
     * The key for configuration of the filename of log4j configuration.
     * <p>
     * The default location is "/WEB-INF/log4j.xml" under the web application
     * root.
     */
    public static final String LOG4J_CONFIGURATION_KEY = "log4j.configuration";

    /**
     * The default value for LOG4J_CONFIGURATION_KEY.
     * 
     * @see #LOG4J_CONFIGURATION_KEY
     */
    public static final String LOG4J_CONFIGURATION_DEFAULT = "/WEB-INF/log4j.xml";

    /**
     * The ending of an XML log4j configuration file.
     * 
     * @see #LOG4J_CONFIGURATION_KEY
     */
    public static final String LOG4J_CONFIGURATION_XML = ".xml";

    /**
     * The key for configuration of the hostname of the local host.
     */
    public static final String LOCAL_HOST_KEY = "localHost";

    /**
     * The key for configuration of the address of the local ip.
     * 
     * @see #LOCAL_HOST_KEY
     */
    public static final String LOCAL_ADDRESS_KEY = "localAddress";

    /**
     * The configuration key to identify the scheme of the webx system
     * application.
     */
    public static final String WEBX_SCHEME_KEY = "webx.scheme";

    /**
     * The default value for WEBX_SCHEME_KEY.
     * 
     * @see #WEBX_SCHEME_KEY
     */
    public static final String WEBX_SCHEME_DEFAULT = "turbine";

    /**
     * The configuration key to identify the root configuration file of Webx.
     */
    public static final String WEBX_CONFIGURATION_KEY = "webx.configuration";

    /**
     * The default value of WEBX_CONFIGURATION_KEY.
     * 
     * @see #WEBX_CONFIGURATION_KEY
     */
    public static final String WEBX_CONFIGURATION_DEFAULT = "/WEB-INF/webx.xml";

    /**
     * The configuration key to identify the classname of the webx configuration
     * loader.
     */
    public static final String WEBX_CONFIGURATION_LOADER_CLASS_KEY = "webx.configuration.loader.class";

    /**
     * The default value for WEBX_CONFIGURATION_LOADER_CLASS_KEY.
     * 
     * @see #WEBX_CONFIGURATION_LOADER_CLASS_KEY
     */
    public static final String WEBX_CONFIGURATION_LOADER_CLASS_DEFAULT = (WebxConstantHelper.webxConfigurationLoaderClass == null ? WebxConstantHelper.webxConfigurationLoaderClass = WebxConstantHelper
            .loadClass("com.alibaba.webx.configuration.WebxConfigurationLoader")
            : WebxConstantHelper.webxConfigurationLoaderClass).getName();

    /**
     * The configuration key to identify the classname of webx service manager.
     */
    public static final String SERVICE_MANAGER_CLASS_KEY = "service.manager.class";

    /**
     * The default value for SERVICE_MANAGER_CLASS_KEY.
     * 
     * @see #SERVICE_MANAGER_CLASS_KEY
     */
    public static final String SERVICE_MANAGER_CLASS_DEFAULT = (WebxConstantHelper.defaultWebxServiceManagerClass == null ? WebxConstantHelper.defaultWebxServiceManagerClass = WebxConstantHelper
            .loadClass("com.alibaba.webx.service.DefaultWebxServiceManager")
            : WebxConstantHelper.defaultWebxServiceManagerClass).getName();

    /**
     * The configuration key to identify a set of servlet paths, separated by
     * comma.
     */
    public static final String SERVLET_PATHS_KEY = "webx.servlet.paths";

    /**
     * The configuration key to identify a set of components separated by comma.
     * Example:
     * 
     * <pre>
     *    component1, component2
     * </pre>
     */
    public static final String COMPONENTS_KEY = "webx.components";

    /**
     * The key to identify one component as the default component.
     */
    public static final String DEFAULT_COMPONENT_KEY = "default.component";

    /**
     * Define the base prefix used for scheme.
     */
    public static final String WEBX_SCHEME_PREFIX = "webx.scheme.";

    /**
     * The default configuration file.
     */
    public static final String WEBX_CONFIGURATION_DEFAULT_FILE = "/classpath/"
            + ClassUtil.getPackageNameAsResource(WebxConstantHelper.defaultSchemeClass == null ? WebxConstantHelper.defaultSchemeClass = WebxConstantHelper
                    .loadClass("com.alibaba.webx.scheme.DefaultScheme")
                    : WebxConstantHelper.defaultSchemeClass) + "/webx-default.xml";

    /**
     * The default component.
     */
    public static final String WEBX_CONFIGURATION_DEFAULT_INSTANCE = "component";

    /**
     * The key to configure the WebxController.
     */
    public static final String WEBX_CONTROLLER_KEY = "webx.controller";
    
    /**
     * Servlet context attribute under which WebxControllerServlet.configure stores its own
     * ServletConfig. It is set on every configure call, whether the controller was newly loaded or
     * an existing one from the servlet context was reused.
     */
    public static final String WEBX_CONTROLLER_SERVLET_CONFIG_KEY = "webx.controller.servlet.config";

    /**
     * The attribute used to retrieve RunData owner.
     */
    public static final String RUNDATA_OWNER_KEY = "_rundata_owner_";
}
