/*
 * End-to-end JUnit checks that send HTTP requests through the servlet in Jetty and compare status
 * and body. Each test writes a webx.xml pipeline of TestValves and starts only the servlet. It
 * then reads the valve output and the static TestValves counters, which are reset before every
 * test.
 */
package com.alibaba.webx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Requests through the servlet: pipelines, components, errors, HEAD and the thread and logging
 * contexts.
 */
public class RequestTest extends WebappTestSupport {
    @Test
    public void getAndPostRunThePipelineThenResetServices() throws Exception {
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Echo", "valve", "Echo" }));
        start(false, true);
        assertEquals("component=null path=\ncomponent=null path=\n", get("/a").body);
        // The counting manager's reset is expected to run once per request: one after GET, two
        // after POST.
        assertEquals(1, TestValves.resets);
        Response post = request("POST", "/a");
        assertEquals(200, post.status);
        assertEquals("component=null path=\ncomponent=null path=\n", post.body);
        assertEquals(2, TestValves.resets);
    }

    @Test
    public void servletPathChoosesComponent() throws Exception {
        // missing has no webx.xml and is expected to be dropped, leaving one component.
        params.put("webx.components", "banana, missing");
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Echo" }));
        file("/banana/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Echo", "valve", "Echo" }));
        start(false, true);
        assertEquals(1, controller().getComponentNames().length);
        assertEquals("component=banana path=/banana\ncomponent=banana path=/banana\n", get("/banana/x").body);
        assertEquals("component=null path=\n", get("/x").body);
        stop();
        params.put("default.component", "banana");
        start(false, true);
        // With default.component set, an unmatched path uses banana instead of the root.
        assertEquals("component=banana path=\ncomponent=banana path=\n", get("/x").body);
        stop();
        params.put("default.component", "unknown");
        start(false, true);
        // An unknown default component is expected to be ignored and read back as null.
        assertEquals(null, controller().getDefaultComponentName());
    }

    @Test
    public void tryCatchFinallyHandlesFailure() throws Exception {
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "com.alibaba.service.pipeline.TryCatchFinallyValve",
                "try", "Echo", "try", "Fail", "catch", "Caught", "finally", "Finally" }));
        start(false, true);
        Response response = get("/");
        assertEquals(500, response.status);
        // Echo's output is kept, the Fail exception reaches the catch valve through the RunData
        // attribute, and the status is still 500.
        assertEquals("component=null path=\ncaught java.lang.IllegalStateException: <boom & bang>", response.body);
        assertEquals(1, TestValves.finallyRuns);
        // The Finally valve found no request context, so the RunData was committed before the
        // finally pipeline ran.
        assertTrue(TestValves.committedBeforeFinally);
    }

    @Test
    public void failureWithoutCatchAnswersErrorPage() throws Exception {
        params.put("webx.components", "banana, cherry");
        file("/banana/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Fail" }));
        file("/cherry/WEB-INF/webx.xml", pipeline(new String[] { "valve", "com.alibaba.service.pipeline.TryCatchFinallyValve",
                "try", "Fail", "catch", "Fail" }));
        start(false, true);
        Response response = get("/banana");
        assertEquals(500, response.status);
        // The error page must escape the message; the raw "<boom" must not appear.
        assertTrue(response.body.contains("java.lang.IllegalStateException: &lt;boom &amp; bang&gt;"));
        assertFalse(response.body.contains("<boom"));
        assertFalse(response.body.contains("Another exception"));
        // When the catch pipeline fails too, the page reports the second exception.
        assertTrue(get("/cherry").body.contains("Another exception occurred while handling preceding exception"));
        response = get("/");
        assertEquals(500, response.status);
        // The root has no webx.xml here, so it has no pipeline.
        assertTrue(response.body.contains("Failed to get pipeline"));
    }

    @Test
    public void headSendsContentLengthOfGet() throws Exception {
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Echo" }));
        start(false, true);
        Response head = request("HEAD", "/abc");
        assertEquals(200, head.status);
        assertEquals("", head.body);
        // HEAD sends an empty body but the Content-Length that a GET would give.
        assertEquals(String.valueOf(get("/abc").body.length()), head.contentLength);
    }

    @Test
    public void threadContextAnswersTheRequestObjects() throws Exception {
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "ThreadContext" }));
        start(false, true);
        assertEquals("true true true true true true true true", get("/").body);
        assertEquals(null, controller().getThreadContextService().getObject(HttpServletRequest.class));
    }

    @Test
    public void loggingContextKeepsFirstCallUntilCleared() throws Exception {
        file("/WEB-INF/webx.xml", pipeline(new String[] { "valve", "LoggingContext" }));
        start(false, true);
        Response response = get("/log?q=1");
        // The MDC keeps the first call's values, so NESTED does not replace GET; the trailing true
        // shows that clearing emptied it.
        assertTrue(response.body, response.body.matches(
                "GET /log\\?q=1 http://127\\.0\\.0\\.1:\\d+/log\\?q=1 127\\.0\\.0\\.1 Java\\S* true"));
    }
}
