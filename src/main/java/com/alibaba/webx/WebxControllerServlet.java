package com.alibaba.webx;

import com.alibaba.service.pipeline.Pipeline;
import com.alibaba.service.pipeline.PipelineException;
import com.alibaba.service.pipeline.PipelineService;
import com.alibaba.service.pipeline.TryCatchFinallyValve;
import com.alibaba.service.threadcontext.ThreadContextService;
import com.alibaba.webx.controller.AbstractWebxControllerServlet;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.controller.WebxInitializationException;
import com.alibaba.webx.service.rundata.RunData;
import com.alibaba.webx.util.WebxUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used for initializing the webx system and dispatching
 * requests to the pipeline of the component.
 * <p>
 * If the pipeline consists of a single <tt>TryCatchFinallyValve</tt>, its
 * try-, catch- and finally-pipelines are invoked separately.
 */
public class WebxControllerServlet extends AbstractWebxControllerServlet implements WebxConstant {
    private final static long serialVersionUID = 3256718502772486967L;

    /**
     * Rundata attribute that carries the valve from handleRequest to handleException and
     * afterRequest. It is set only when the pipeline is exactly one TryCatchFinallyValve.
     */
    private static final String TRY_CATCH_FINALLY_VALVE_KEY = "_try_catch_finally_valve_";

    private WebxController controller;

    /**
     * Return the controller for Webx system.
     * 
     * @return the controller for webx system.
     */
    protected WebxController getWebxController() {
        return controller;
    }

    /**
     * Configure the controller, reusing an existing one if present.
     * 
     * @throws WebxInitializationException if any exception occurs.
     */
    protected void configure() throws WebxInitializationException {
        controller = WebxUtil.getWebxController(getServletContext());
        if (controller != null) {
            // There is some exist controller. Ignore initialization.
        } else {
            final WebxLoader loader = new WebxLoader(log, getServletContext(), getServletConfig());
            loader.configure();
            controller = loader;
        }
        // Runs after either branch, so the config is published even when another controller was
        // reused.
        getServletContext().setAttribute(WEBX_CONTROLLER_SERVLET_CONFIG_KEY, getServletConfig());
    }

    /**
     * Do operations before running the pipeline. By default, it sets thread
     * context, so that the run data can be retrieved anywhere in the current
     * thread.
     * 
     * @see #afterRequest(RunData)
     * @param rundata The run data.
     */
    protected void beforeRequest(RunData rundata) throws WebxException {
        ThreadContextService threadContextService = getWebxController().getThreadContextService();

        if (threadContextService != null) {
            threadContextService.setObject(rundata);
        }
    }

    /**
     * Do operations after running the pipeline. Invokes the finally-pipeline if
     * any, and always resets the service manager.
     * 
     * @see #beforeRequest(RunData)
     * @param rundata The run data.
     */
    protected void afterRequest(RunData rundata) {
        // Null when the pipeline was invoked as a whole. In that case no finally-pipeline runs,
        // but the reset below still does.
        TryCatchFinallyValve tryCatchFinally = (TryCatchFinallyValve) rundata.getAttribute(TRY_CATCH_FINALLY_VALVE_KEY);

        // If the finally-pipeline fails, its exception is wrapped unchecked, yet the reset in the
        // finally block still runs first.
        try {
            if (tryCatchFinally != null) {
                tryCatchFinally.invokeFinallyPipeline(rundata);
            }
        } catch (PipelineException e) {
            throw new WebxRuntimeException("Failed to invoke finally-pipeline", e);
        } finally {
            // 可能已经捕获异常，然后没有抛出新的异常，也会执行这里关闭所有服务的动作。 
            getWebxController().getServiceManager().reset();
        }
    }

    /**
     * Handle an exception. The exception is handled only when a
     * try-catch-finally valve is in use, by invoking its catch-pipeline.
     * 
     * @see #afterRequest(RunData)
     * @param rundata The run data.
     * @param request The http servlet request.
     * @param response The http servlet response.
     * @param exception The exeception need to be handled.
     * @return <tt>true</tt> if there is a try-catch-finally-pipeline, <tt>false</tt> otherwise.
     * @throws WebxException if can't handle the exception.
     */
    protected boolean handleException(RunData rundata, HttpServletRequest request, HttpServletResponse response,
                                      Throwable exception) throws WebxException {
        // Null means handleRequest did not find a single try-catch-finally valve, or never stored
        // it.
        TryCatchFinallyValve tryCatchFinally = (TryCatchFinallyValve) rundata.getAttribute(TRY_CATCH_FINALLY_VALVE_KEY);

        try {
            if (tryCatchFinally == null) {
                // No catch-pipeline exists, so the caller is left to deal with the exception.
                return false;
            } else {
                tryCatchFinally.invokeCatchPipeline(rundata, exception);
                return true;
            }
        } catch (PipelineException e) {
            // A failure inside the catch-pipeline replaces the original exception with this one.
            throw new WebxException("Failed to invoke catch-pipeline", e);
        }
    }

    /**
     * Run the pipeline of the component. If the pipeline consists of a single
     * try-catch-finally valve, only its try-pipeline is invoked here.
     * 
     * @param rundata The run data.
     * @throws WebxException if any exception occurs.
     */
    protected void handleRequest(RunData rundata) throws WebxException {
        // The pipeline service is looked up per request for the component recorded in the run
        // data.
        PipelineService pipelineService = (PipelineService) getWebxController().getServiceManager().getService(
                PipelineService.SERVICE_NAME, rundata.getComponent());
        Pipeline pipeline = pipelineService.getPipeline();
        // A null pipeline is reported as a failed PipelineService rather than left to cause a
        // NullPointerException below.
        if (pipeline == null) {
            throw new WebxException("Failed to get pipeline, the PipelineService may be failed to initialize");
        }

        TryCatchFinallyValve tryCatchFinally = null;

        // Only a pipeline of length 1 whose first valve is a TryCatchFinallyValve is split into
        // try, catch and finally phases. Two valves, or one valve of another type, run whole.
        if (pipeline.getLength() != 1 || !(pipeline.getValve(0) instanceof TryCatchFinallyValve)) {
            // Not a single try-catch-finally valve: the pipeline is invoked as a whole.

        } else {
            tryCatchFinally = (TryCatchFinallyValve) pipeline.getValve(0);
            // Stored so that handleException and afterRequest, which run later for the same
            // request, can reach the catch- and finally-pipelines.
            rundata.setAttribute(TRY_CATCH_FINALLY_VALVE_KEY, tryCatchFinally);
        }

        try {
            if (tryCatchFinally == null) {
                pipeline.invoke(rundata);
            } else {
                // Only the try part runs here. The catch part runs through handleException and the
                // finally part through afterRequest.
                tryCatchFinally.invokeTryPipeline(rundata);
            }
        } catch (PipelineException e) {
            // The pipeline failure is wrapped so that callers see only WebxException.
            throw new WebxException(e);
        }
    }
}
