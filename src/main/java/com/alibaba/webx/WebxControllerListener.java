package com.alibaba.webx;

import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.util.WebxUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The listener of the webapp, which will be used to start the whole webx system.
 * <p>
 * If a controller already exists in the servlet context, it is reused;
 * otherwise a new <tt>WebxLoader</tt> is created and configured.
 */
public class WebxControllerListener implements ServletContextListener {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Set only by contextInitialized. contextDestroyed dereferences it without a null check, so it
     * relies on initialization having completed.
     */
    private WebxController controller;

    /**
     * Return the controller for Webx system.
     * 
     * @return the controller for webx system.
     */

    protected WebxController getWebxController() {
        return controller;
    }

    public void contextInitialized(ServletContextEvent event) {
        // A controller already present for this servlet context is reused as is and not configured
        // again.
        controller = WebxUtil.getWebxController(event.getServletContext());
        if (controller != null) {
            // There is some exist controller. Ignore initialization.
        } else {
            // A listener has no ServletConfig, so the loader gets null for it.
            final WebxLoader loader = new WebxLoader(log, event.getServletContext(), null);

            try {
                loader.configure();
            } catch (Exception e) {
                log.error("Initialization of context listener failed", e);
                // contextInitialized declares no checked exceptions, so the failure is rethrown
                // unchecked. The controller field then stays null.
                throw new WebxRuntimeException("Initialization of context listener failed", e);
            }

            controller = loader;
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        // The services are destroyed only when a service manager exists. The shutdown message is
        // logged either way.
        if (getWebxController().getServiceManager() != null) {
            getWebxController().getServiceManager().destroy();
        }

        log.info("WebxController: destroy() Done shutting down!");
    }
}
