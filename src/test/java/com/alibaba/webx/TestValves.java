/*
 * Test doubles that the tests wire in by class name: valves that write to the response or fail, a
 * service manager subclass that counts creation, reset and destroy, and a scheme with a class-path
 * configuration. The counters are static and package-visible, so tests read them directly, and
 * WebappTestSupport zeroes them through reset before each test.
 */
package com.alibaba.webx;

import com.alibaba.service.pipeline.TryCatchFinallyValve;
import com.alibaba.service.pipeline.Valve;
import com.alibaba.service.threadcontext.ThreadContextService;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.request.context.RequestContextUtil;
import com.alibaba.webx.scheme.DefaultScheme;
import com.alibaba.webx.service.DefaultWebxServiceManager;
import com.alibaba.webx.service.rundata.RunData;
import com.alibaba.webx.util.SetLoggingContextUtil;
import com.alibaba.webx.util.WebxUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.MDC;

/**
 * The valves, service manager and scheme that the tests configure.
 */
public class TestValves {
    static int managersCreated;

    static int resets;

    static int destroys;

    static int finallyRuns;

    /**
     * Set by the Finally valve: true when no request context remained at the moment it ran.
     */
    static boolean committedBeforeFinally;

    /**
     * Because the fields are static, counts would carry from one test into the next without this
     * reset.
     */
    static void reset() {
        managersCreated = resets = destroys = finallyRuns = 0;
        committedBeforeFinally = false;
    }

    /**
     * Rethrows IOException unchecked, since the valves' invoke declares no checked exceptions.
     */
    static PrintWriter out(RunData rundata) {
        try {
            return rundata.getResponse().getWriter();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the component and the servlet path. */
    public static class Echo implements Valve {
        public void invoke(RunData rundata) {
            // Printing an explicit "\n" keeps line endings fixed, so tests can compare bodies
            // exactly.
            out(rundata).print("component=" + rundata.getComponent() + " path="
                    + rundata.getRequest().getServletPath() + "\n");
        }
    }

    /** Fails with a message that needs HTML escaping. */
    public static class Fail implements Valve {
        public void invoke(RunData rundata) {
            // The angle brackets and the ampersand let tests see whether the error page escapes
            // the message.
            throw new IllegalStateException("<boom & bang>");
        }
    }

    /** Writes the exception that the catch pipeline handles. */
    public static class Caught implements Valve {
        public void invoke(RunData rundata) {
            // Reads the caught exception stored under TryCatchFinallyValve.EXCEPTION_KEY; its
            // toString gives "java.lang.IllegalStateException: <boom & bang>".
            out(rundata).print("caught " + rundata.getAttribute(TryCatchFinallyValve.EXCEPTION_KEY));
        }
    }

    /** Counts its runs and whether the RunData was committed before it. */
    public static class Finally implements Valve {
        public void invoke(RunData rundata) {
            finallyRuns++;
            // Null means commitRequestContext has already removed the attribute.
            committedBeforeFinally = RequestContextUtil.getRequestContext(rundata.getRequest()) == null;
        }
    }

    /** Writes whether the thread context answers each object of the request. */
    public static class ThreadContext implements Valve {
        public void invoke(RunData rundata) {
            HttpServletRequest request = rundata.getRequest();
            WebxController controller = WebxUtil.getWebxController(request.getServletContext());
            ThreadContextService context = controller.getThreadContextService();
            // Eight comparisons separated by spaces; each prints true when the thread context
            // holds the expected object, and for User true means none is held. RequestTest expects
            // all eight to be true.
            out(rundata).print((context.getObject(com.alibaba.service.rundata.User.class) == null)
                    + " " + (context.getObject(HttpServletRequest.class) == request)
                    + " " + (context.getObject(HttpServletResponse.class) == rundata.getResponse())
                    + " " + (context.getObject(HttpSession.class) == request.getSession(false))
                    + " " + (context.getObject(ServletConfig.class) == rundata.getServletConfig())
                    + " " + (context.getObject(ServletContext.class) == request.getServletContext())
                    + " " + (context.getObject(WebxController.class) == controller)
                    + " " + (context.getObject(com.alibaba.service.ServiceContext.class) == controller.getServiceManager()));
        }
    }

    /** Sets the logging context, then again from a wrapper, and writes what the MDC holds. */
    public static class LoggingContext implements Valve {
        public void invoke(RunData rundata) {
            HttpServletRequest request = rundata.getRequest();
            SetLoggingContextUtil.setLoggingContext(request);
            // The second call passes a wrapper that reports the method NESTED; seeing GET
            // afterwards shows that the first call's values are kept.
            SetLoggingContextUtil.setLoggingContext(new HttpServletRequestWrapper(request) {
                public String getMethod() {
                    return "NESTED";
                }
            });
            out(rundata).print(MDC.get("method") + " " + MDC.get("requestURIWithQueryString") + " "
                    + MDC.get("requestURLWithQueryString") + " " + MDC.get("remoteAddr") + " "
                    + MDC.get("userAgent"));
            // Printing true after clearing shows that the whole MDC was emptied.
            SetLoggingContextUtil.clearLoggingContext(request);
            out(rundata).print(" " + MDC.getContext().isEmpty());
        }
    }

    /** Counts the managers made, reset and destroyed. */
    public static class CountingServiceManager extends DefaultWebxServiceManager {
        public CountingServiceManager() {
            // Counted in the constructor, so a test can tell how many managers the listener and
            // the servlet made.
            managersCreated++;
        }

        public synchronized void reset() {
            resets++;
            // The count is taken before delegating, so every call counts even if the super call
            // throws.
            super.reset();
        }

        public synchronized void destroy() {
            destroys++;
            super.destroy();
        }
    }

    /** A scheme whose configuration is a class-path resource. */
    public static class TestScheme extends DefaultScheme {
        public String getDefaultConfiguration() {
            // A /classpath/ path, which StartTest expects to resolve to a class-path resource.
            return "/classpath/com/alibaba/webx/test-webx.xml";
        }
    }
}
