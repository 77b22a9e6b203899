/*
 * Runs GET, POST and HEAD requests through one fixed pipeline. It obtains a RunData, then calls
 * beforeRequest and handleRequest unless a redirect is already pending. Any failure goes to
 * handleException or to a built-in HTML stack-trace page. Finally it commits the RunData and calls
 * afterRequest. Subclasses supply the WebxController, whose service manager and RunData service
 * back destroy, RunData creation and commit. A request attribute holding the creating servlet's
 * class name decides which servlet commits when requests are forwarded. HEAD requests use a
 * wrapper that discards the body but counts its bytes for Content-Length.
 */
package com.alibaba.webx.controller;

import com.alibaba.common.lang.diagnostic.Profiler;
import com.alibaba.common.lang.exception.ChainedThrowable;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.service.rundata.RunDataException;
import com.alibaba.webx.WebxConstant;
import com.alibaba.webx.WebxException;
import com.alibaba.webx.request.context.RequestContextException;
import com.alibaba.webx.request.context.RequestContextUtil;
import com.alibaba.webx.service.rundata.RunData;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public abstract class AbstractWebxControllerServlet extends HttpServlet {

    /**
     * The logger is named after the concrete subclass, so log lines show which servlet wrote them.
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * 初始化{@link WebxController}。
     */
    public void init() throws ServletException {
        // Any exception from configure is logged and rethrown as UnavailableException with the
        // original as its cause, so the container marks the servlet unavailable instead of serving
        // requests with a half-configured controller.
        try {
            configure();
            log.info("WebxController: init() Ready to Rumble!");
        } catch (Exception e) {
            log.error("WebxController: init() failed", e);
            UnavailableException ue = new UnavailableException("WebxController: init() failed: " + e.getMessage());
            ue.initCause(e);
            throw ue;
        }
    }

    protected abstract WebxController getWebxController();

    protected abstract void configure() throws WebxInitializationException;

    public void destroy() {
        // The service manager is only destroyed when one is present.
        if (getWebxController().getServiceManager() != null) {
            getWebxController().getServiceManager().destroy();
        }
        log.info("WebxController: destroy() Done shutting down!");
    }

    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // These locals carry state into the catch and finally blocks: the RunData to commit, the
        // first failure (which decides whether an afterRequest failure is rethrown), and whether
        // afterRequest is due.
        RunData rundata = null;
        Throwable requestException = null;
        boolean beforeRequestCalled = false;

        try {

            // RunData获得
            rundata = getRunData(request, response);

            // 如果已经要求redirect，rundata.isRedirected()会返回true，
            // 此时后续的正常流程就被跳过。
            if (!rundata.isRedirected()) {
                // 调用beforeRequest
                try {
                    // Every Profiler.enter is paired with a release in a finally block, so the
                    // profiler sections stay balanced even when a step throws.
                    Profiler.enter("before request");
                    beforeRequest(rundata);
                } finally {
                    Profiler.release();
                    // This is set in the finally block, so afterRequest still runs even if
                    // beforeRequest throws. It stays false only when getRunData failed or a
                    // redirect was already pending.
                    beforeRequestCalled = true;
                }

                // 调用handleRequest
                try {
                    Profiler.enter("handle request");
                    handleRequest(rundata);
                } finally {
                    Profiler.release();
                }
            }
        } catch (Throwable e) {
            // request处理发生了异常
            // 记住原始异常，以便在后处理request抛出异常时使用
            requestException = e;
            try {
                try {
                    // Status 500 is set before the subclass handler runs, so it holds unless the
                    // handler changes it. A failure here is ignored so that error handling can go
                    // on.
                    rundata.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (Exception ee) {
                    // swallow
                }

                Profiler.enter("handle exception");
                // 调用子类的handleException
                if (!handleException(rundata, request, response, e)) {
                    try {
                        // 输出异常栈
                        handleExceptionException(rundata, response, e, null);
                    } catch (Throwable eee) {
                        // handleExceptionException很惊悚的被抛了异常，那还有什么好说的
                        // 只能抛出去了
                        handleHorribleException(e, eee);
                    }
                }
            } catch (Throwable ee) {
                try {
                    // If the handler's failure is the original exception itself, or a
                    // ChainedThrowable whose direct cause is it, it is dropped. The page then
                    // shows that stack trace once instead of twice.
                    if (ee == e || ee instanceof ChainedThrowable
                            && ((ChainedThrowable) ee).getCause() == e) {
                        ee = null;
                    }
                    if (ee != null) {
                        log
                                .error(
                                        "Another exception occurred while handling exception "
                                                + e.getClass().getName(), ee);
                    }

                    // 输出异常栈
                    handleExceptionException(rundata, response, e, ee);
                } catch (Throwable eee) {
                    // handleExceptionException很惊悚的被抛了异常，那还有什么好说的
                    // 只能抛出去了
                    handleHorribleException(e, eee);
                }
            } finally {
                // Closes the handle-exception profiler section on every path out of the error
                // handling.
                Profiler.release();
            }
        } finally {
            // Commit happens before afterRequest, and a commit failure is only logged, so
            // afterRequest still runs.
            try {
                // 在afterRequest之前commitRunData
                commitRunData(rundata);
            } catch (Exception e) {
                log.error("Exception occurred while commit rundata", e);
            } finally {
                if (beforeRequestCalled) {
                    // 只有beforeRequest被调用过，afterRequest才会被执行
                    try {
                        Profiler.enter("after request");
                        afterRequest(rundata);
                    } catch (RuntimeException e) {
                        log
                                .error(
                                        "Exception occurred while post-process request",
                                        e);
                        // If the request had already failed, that failure was turned into a
                        // response, so an afterRequest failure is only logged. Otherwise it
                        // reaches the container; for example, when handleRequest succeeds and
                        // afterRequest throws IllegalStateException, that exception is rethrown.
                        if (requestException == null) {
                            // 在后处理request的过程中抛出了异常，如果前面的请求过程中并没有抛出过异常的话，
                            // 就向外重新抛一个。如果前面抛过异常的话，就不抛了。
                            throw e;
                        }
                    } catch (Error e) {
                        log
                                .error(
                                        "Exception occurred while post-process request",
                                        e);
                        if (requestException == null) {
                            // 道理同上
                            throw e;
                        }
                    } finally {
                        Profiler.release();
                    }
                }
            }
        }

    }

    /**
     * 请求处理主流程，分beforeRequest，handleRequest，和afterRequest三个过程。
     * 
     */
    protected abstract void beforeRequest(RunData rundata) throws WebxException;

    protected abstract void handleRequest(RunData rundata) throws WebxException;

    /**
     * Hook for subclasses. Returning true means the exception is fully handled and the response
     * written; false triggers the built-in stack-trace page. An exception thrown from here is
     * caught in doGet, which shows both stack traces unless it is the original one.
     */
    protected boolean handleException(RunData rundata,
            HttpServletRequest request, HttpServletResponse response,
            Throwable exception) throws WebxException {
        // 默认不处理异常
        return false;
    }

    protected abstract void afterRequest(RunData rundata);

    /**
     * 获取RunData。
     * 
     * <p>
     * 首先试图从request中获取已创建的RequestContext，如果没有的话就调用
     * runDataService的getRunData。 同时，给request设ownership，这一属性是为了防止在forward调用中，
     * 由于新生成servlet实例导致多次commit。
     */
    private RunData getRunData(HttpServletRequest request,
            HttpServletResponse response) throws RunDataException {
        // Reuses a RequestContext already bound to the request, as happens when one servlet
        // forwards to another. A context of another type is logged and ignored, and a new RunData
        // is obtained.
        Object rundataObject = RequestContextUtil.getRequestContext(request);
        RunData rundata = null;
        if (rundataObject != null) {
            if (rundataObject instanceof RunData) {
                rundata = (RunData) rundataObject;
            } else {
                log
                        .warn("RequestContext already exists but has wrong type: "
                                + rundataObject.getClass().getName());
            }
        }

        if (rundata == null) {
            rundata = (RunData) getWebxController().getRunDataService().getRunData(
                    request, response,
                    getServletConfig());
            // Only the servlet that creates the RunData records itself as owner. A servlet that
            // reuses an existing RunData sets nothing, and its commitRunData does nothing unless
            // the owner's class name equals its own.
            request
                    .setAttribute(WebxConstant.RUNDATA_OWNER_KEY, this
                            .getClass().getName());
        }

        return rundata;
    }

    /**
     * 向外commit RunData。
     * 
     */
    private void commitRunData(RunData rundata) throws RequestContextException {
        // 防止多个servlet之间发生forward调用而导致多次commit的问题
        if (this.getClass().getName().equals(
                rundata.getRequest().getAttribute(WebxConstant.RUNDATA_OWNER_KEY)
                        )) {
            // Removing the owner attribute before committing makes a later commitRunData call for
            // the same request a no-op, so the context is committed at most once.
            rundata.getRequest().removeAttribute(WebxConstant.RUNDATA_OWNER_KEY);

            // 向外提交数据
            getWebxController().getRunDataService().commitRequestContext(
                    rundata);
        }
    }

    /**
     * handleException本身发生异常，将异常栈输出。
     */
    private void handleExceptionException(RunData rundata,
            HttpServletResponse response, Throwable e, Throwable ee)
            throws ServletException, IOException {
        // Under the Servlet API, getWriter can throw if the output stream was already taken. doGet
        // catches that and passes it to handleHorribleException, which rethrows the original
        // request exception.
        response.setContentType("text/html; charset=UTF-8");
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        PrintWriter out = response.getWriter();
        out.println("<h1>500 Internal Server Error</h1>");
        out.println();
        out.println("<h2>An exception occurred while processing the request</h2>");
        out.println("<pre>");
        out.print(stackTraceAsHtml(e));
        out.println("</pre>");
        out.println();
        // The second section appears only when doGet passes a distinct secondary exception; when
        // the subclass handler merely declined, ee is null.
        if (ee != null) {
            out.println("<h2>Another exception occurred while handling preceding exception</h2>");
            out.println("<pre>");
            out.print(stackTraceAsHtml(ee));
            out.println("</pre>");
            out.println();
        }
        out.flush();
    }

    /**
     * 将异常栈转换成HTML文本。
     */
    private static String stackTraceAsHtml(Throwable t) {
        // The stack trace is rendered into memory first, then escaped character by character into
        // a buffer sized to the unescaped length.
        StringWriter buf = new StringWriter();
        PrintWriter pw = new PrintWriter(buf);
        t.printStackTrace(pw);
        pw.flush();
        String text = buf.toString();
        // Escapes HTML-special characters so exception messages cannot break out of the pre block,
        // for example "a<b" becomes "a&lt;b".
        StringBuffer html = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '&': html.append("&amp;"); break;
                case '"': html.append("&quot;"); break;
                case '\'': html.append("&#39;"); break;
                default: html.append(c);
            }
        }
        return html.toString();
    }

    /**
     * 连异常栈都无法输出时，将原始异常抛出。
     */
    private void handleHorribleException(Throwable e, Throwable eee)
            throws ServletException, IOException {
        log.error("Horrible exception occurred! I give up!", eee);
        // Rethrows the original request exception, not the error-page failure, narrowed to the
        // types doGet declares. Any other checked Throwable is wrapped in ServletException, so
        // nothing escapes undeclared.
        if (e instanceof ServletException) {
            throw (ServletException) e;
        } else if (e instanceof IOException) {
            throw (IOException) e;
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        } else if (e instanceof Error) {
            throw (Error) e;
        } else {
            throw new ServletException(e);
        }
    }

    /**
     * Makes POST requests do exactly the same thing as the GET method.
     */
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // POST shares the whole GET pipeline, including error handling and commit.
        doGet(request, response);
    }

    /**
     * Makes HEAD requests act like a GET request, but without body.
     */
    protected void doHead(final HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        NoBodyResponse noBodyResponse = new NoBodyResponse(response);
        doGet(request, noBodyResponse);
        // Runs after doGet returns. It sets Content-Length to the number of bytes the handler
        // wrote, unless the handler had already set a length itself.
        noBodyResponse.setContentLength();
    }

    /**
     * Sends both getOutputStream and getWriter into one counting stream, so the body is discarded
     * while its size is still measured.
     */
    static private class NoBodyResponse extends HttpServletResponseWrapper {
        private NoBodyOutputStream noBody;

        private PrintWriter writer;

        /**
         * Records whether the handler called setContentLength(int), so that the computed length
         * does not override an explicit one.
         */
        private boolean didSetContentLength;

        public NoBodyResponse(HttpServletResponse response) {
            super(response);
            noBody = new NoBodyOutputStream();
        }

        public void setContentLength() {
            if (!didSetContentLength) {
                if (writer != null) {
                    // Bytes still buffered in the writer are counted too.
                    writer.flush();
                }
                super.setContentLength(noBody.getContentLength());
            }
        }

        public void setContentLength(int len) {
            super.setContentLength(len);
            didSetContentLength = true;
        }

        public ServletOutputStream getOutputStream() throws IOException {
            return noBody;
        }

        public PrintWriter getWriter() throws UnsupportedEncodingException {
            if (writer == null) {
                // The writer is created once, lazily, and encodes with the response's character
                // encoding, so the count matches the bytes that encoded text would have produced.
                // Keeping it in a field lets setContentLength flush it.
                writer = new PrintWriter(new OutputStreamWriter(noBody,
                        getCharacterEncoding()));
            }
            return writer;
        }
    }

    /**
     * Discards all bytes and keeps only a running count. It always reports ready and ignores write
     * listeners, because nothing ever blocks.
     */
    static private class NoBodyOutputStream extends ServletOutputStream {
        private int contentLength = 0;

        public NoBodyOutputStream() {
        }

        public int getContentLength() {
            return contentLength;
        }

        public void write(int b) {
            contentLength++;
        }

        public void write(byte buf[], int offset, int len) throws IOException {
            // Only len is used; the buffer and offset are never read. For example, write(buf, 0,
            // 10) twice followed by write(65) gives a count of 21, and a negative length raises
            // IOException.
            if (len >= 0) {
                contentLength += len;
            } else {
                throw new IOException("negative length");
            }
        }

        public boolean isReady() {
            return true;
        }

        public void setWriteListener(WriteListener writeListener) {
        }
    }
}
