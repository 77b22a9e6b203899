/*
 * Base class for the web tests. Each test fills params with context init parameters and writes
 * files into a temporary web root, then calls start to boot Jetty with the listener, the servlet
 * or both, and sends real HTTP requests through request or get. setUpWebapp runs before start and
 * sets the logging root and the counting service manager class that the tests depend on. stop is
 * both the JUnit teardown and a mid-test call used to restart with new parameters.
 */
package com.alibaba.webx;

import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.util.WebxUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the controller in an embedded Jetty on 127.0.0.1, over a web root made in a temporary
 * folder. The servlet, named "webx", serves "/*", "/banana/*" and "/cherry/*".
 */
public abstract class WebappTestSupport {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Insertion-ordered, so init parameters are set in the order the tests put them.
     */
    protected Map params = new LinkedHashMap();

    protected ServletContextHandler context;

    private Server server;

    @Before
    public void setUpWebapp() throws IOException {
        TestValves.reset();
        params.put("loggingRoot", tmp.newFolder("logs").getAbsolutePath());
        params.put("service.manager.class", TestValves.CountingServiceManager.class.getName());
    }

    @After
    public void stop() throws Exception {
        // Skips tests that never called start.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Write a file of the web root.
     */
    protected void file(String path, String content) throws IOException {
        // Paths are relative to tmp/webroot, so "/WEB-INF/webx.xml" lands in webroot/WEB-INF;
        // missing parent folders are created.
        File file = new File(tmp.getRoot(), "webroot" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * A webx.xml whose PipelineService has the given keys, for example "valve", "Echo".
     */
    protected static String pipeline(String[] keysAndValves) {
        StringBuffer xml = new StringBuffer("<configuration><services><PipelineService>");
        // Reads the array in pairs, key then valve; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValves.length; i += 2) {
            String valve = keysAndValves[i + 1];
            // A name without a dot becomes the binary name of a nested TestValves class, so "Echo"
            // becomes the name ending in TestValves$Echo; dotted names are used as given.
            valve = valve.indexOf('.') < 0 ? TestValves.class.getName() + "$" + valve : valve;
            xml.append("<" + keysAndValves[i] + ">" + valve + "</" + keysAndValves[i] + ">");
        }
        return xml.append("</PipelineService></services></configuration>").toString();
    }

    protected void start(boolean listener, boolean servlet) throws Exception {
        // The folder is made even when no file was written, so the resource base always points at
        // an existing folder.
        new File(tmp.getRoot(), "webroot").mkdirs();
        // Port 0 asks for any free port, which request reads back.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(new File(tmp.getRoot(), "webroot").getAbsolutePath());
        for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            context.setInitParameter((String) entry.getKey(), (String) entry.getValue());
        }
        if (listener) {
            context.addEventListener(new WebxControllerListener());
        }
        if (servlet) {
            ServletHolder holder = new ServletHolder("webx", WebxControllerServlet.class);
            // A positive init order makes the servlet start with the server rather than on the
            // first request, so startup failures show before any request.
            holder.setInitOrder(1);
            // One holder under three mappings, so a single servlet instance serves the root and
            // both component paths; the mapping sets the servlet path.
            context.addServlet(holder, "/*");
            context.addServlet(holder, "/banana/*");
            context.addServlet(holder, "/cherry/*");
        }
        server.setHandler(context);
        server.start();
    }

    protected boolean servletAvailable() {
        return context.getServletHandler().getServlet("webx").isAvailable();
    }

    protected WebxController controller() {
        return WebxUtil.getWebxController(context.getServletContext());
    }

    protected Response request(String method, String path) throws IOException {
        // The port actually chosen for port 0.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            // Sends a small form body so that the POST has content.
            connection.getOutputStream().write("a=1".getBytes("UTF-8"));
        }
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.contentLength = connection.getHeaderField("Content-Length");
        // HttpURLConnection throws from getInputStream at status 400 and above, so error bodies
        // come from the error stream, which may be null.
        InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            // Copies byte by byte and decodes the whole body as UTF-8 at the end.
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
            in.close();
        }
        response.body = body.toString("UTF-8");
        return response;
    }

    protected Response get(String path) throws IOException {
        return request("GET", path);
    }

    protected static class Response {
        int status;

        String body;

        String contentLength;
    }
}
