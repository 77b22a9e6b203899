/*
 * JUnit checks of controller startup in Jetty through WebxControllerListener,
 * WebxControllerServlet or both. They cover where the controller is kept, sharing of one service
 * manager, failure reporting, log4j setup under loggingRoot, scheme lookup, the choice of
 * configuration file and initAllServices. The TestValves counters, reset before each test, show
 * how many managers were made and destroyed.
 */
package com.alibaba.webx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.webx.controller.WebxController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Scanner;

import javax.servlet.ServletConfig;

import org.apache.log4j.LogManager;
import org.junit.Test;

/**
 * Starting the controller with the listener and the servlet: logging, scheme, configuration and
 * services.
 */
public class StartTest extends WebappTestSupport {
    /**
     * A single Echo valve, shared by the tests that only need a working pipeline.
     */
    private static final String ECHO = pipeline(new String[] { "valve", "Echo" });

    @Test
    public void listenerKeepsControllerAndDestroysServices() throws Exception {
        file("/WEB-INF/webx.xml", ECHO);
        start(true, false);
        // The listener is expected to keep the controller in the servlet context as a
        // WeakReference.
        assertTrue(context.getServletContext().getAttribute("webx.controller") instanceof WeakReference);
        assertTrue(controller() instanceof WebxLoader);
        stop();
        // Stopping the server destroys the service manager once.
        assertEquals(1, TestValves.destroys);
    }

    @Test
    public void failingListenerThrows() throws Exception {
        // Unclosed XML makes the configuration load fail, so the listener throws
        // WebxRuntimeException with a cause that names the file.
        file("/WEB-INF/webx.xml", "<configuration><services>");
        try {
            start(true, false);
            throw new AssertionError("started");
        } catch (WebxRuntimeException e) {
            assertTrue(e.getCause().getMessage().startsWith("Failed loading configuration file"));
        }
    }

    @Test
    public void servletReusesListenerController() throws Exception {
        file("/WEB-INF/webx.xml", ECHO);
        start(true, true);
        assertEquals("component=null path=\n", get("/").body);
        // Only one manager is made although the listener and the servlet both start, so the
        // servlet reuses the listener's controller.
        assertEquals(1, TestValves.managersCreated);
        assertEquals("webx", ((ServletConfig) context.getServletContext().getAttribute(
                "webx.controller.servlet.config")).getServletName());
        stop();
        // The shared manager's destroy is expected to run twice on stop.
        assertEquals(2, TestValves.destroys);
    }

    @Test
    public void servletStartsAloneOrBecomesUnavailable() throws Exception {
        file("/WEB-INF/webx.xml", ECHO);
        // An unknown scheme is expected to leave the servlet unavailable rather than fail server
        // startup.
        params.put("webx.scheme", "missing");
        start(false, true);
        assertFalse(servletAvailable());
        stop();
        params.remove("webx.scheme");
        start(false, true);
        assertEquals(200, get("/").status);
        // Started alone, the servlet makes its own single manager.
        assertEquals(1, TestValves.managersCreated);
    }

    @Test
    public void log4jFileConfiguresLoggingUnderLoggingRoot() throws Exception {
        File root = new File(tmp.getRoot(), "new/logs");
        // The loggingRoot folder does not exist yet; finding the log file under it shows that it
        // was created and substituted into log4j.xml.
        params.put("loggingRoot", root.getPath());
        file("/WEB-INF/log4j.xml", "<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<appender name='file' class='org.apache.log4j.FileAppender'>"
                + "<param name='File' value='${loggingRoot}/webx.log'/>"
                + "<layout class='org.apache.log4j.SimpleLayout'/></appender>"
                + "<root><priority value='info'/><appender-ref ref='file'/></root></log4j:configuration>");
        try {
            start(true, false);
            String log = new Scanner(new File(root, "webx.log"), "UTF-8").useDelimiter("\\A").next();
            assertTrue(log, log.contains("Logging root is " + root.getAbsolutePath()));
        } finally {
            // Resetting log4j keeps the file appender from leaking into later tests.
            LogManager.resetConfiguration();
        }
    }

    @Test
    public void schemeNamedByServiceFileGivesConfiguration() throws Exception {
        // The scheme named "test" must resolve to TestScheme, whose class-path configuration
        // serves the Echo pipeline even though the web root has no webx.xml.
        params.put("webx.scheme", "test");
        start(false, true);
        assertTrue(controller().getScheme() instanceof TestValves.TestScheme);
        assertEquals("component=null path=\n", get("/").body);
    }

    @Test
    public void configurationIsReadFromItsParameterOrDefaults() throws Exception {
        file("/WEB-INF/other.xml", ECHO);
        params.put("webx.configuration", "/WEB-INF/other.xml");
        start(false, true);
        assertEquals("component=null path=\n", get("/").body);
        stop();
        params.remove("webx.configuration");
        start(false, true);
        WebxController controller = controller();
        assertTrue(controller.getRunDataService() != null && controller.getThreadContextService() != null);
        // With neither the parameter nor webx.xml, the default services exist but no pipeline
        // does.
        assertTrue(get("/").body.contains("Failed to get pipeline"));
        stop();
        // A broken default file makes the servlet unavailable.
        file("/WEB-INF/webx.xml", "<configuration>");
        start(false, true);
        assertFalse(servletAvailable());
    }

    @Test
    public void initAllServicesNamesEachFailure() throws Exception {
        params.put("initAllServices", "true");
        params.put("webx.components", "banana");
        file("/WEB-INF/webx.xml", "<configuration><services><Broken><class>no.Such</class></Broken></services></configuration>");
        file("/banana/WEB-INF/webx.xml", ECHO);
        try {
            start(true, false);
            throw new AssertionError("started");
        } catch (WebxRuntimeException e) {
            // Each failing instance is listed, and the component instance appears as
            // name:component.
            assertEquals("Failed to initialize services:\n  Broken\n  Broken:banana\n", e.getCause().getMessage());
        }
    }
}
