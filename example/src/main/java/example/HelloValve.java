/*
 * Writes a one-line plain-text answer for every request that reaches this valve, naming the
 * handling component, or "(root)" when RunData holds null, and the request URI.
 */
package example;

import com.alibaba.service.pipeline.Valve;
import com.alibaba.webx.service.rundata.RunData;

import java.io.IOException;

/**
 * Answers each request with a line naming its component and path.
 */
public class HelloValve implements Valve {
    public void invoke(RunData rundata) {
        rundata.getResponse().setContentType("text/plain; charset=UTF-8");
        try {
            rundata.getResponse().getWriter().println("Hello from component "
                    + (rundata.getComponent() == null ? "(root)" : rundata.getComponent()) + ", path "
                    + rundata.getRequest().getRequestURI());
        } catch (IOException e) {
            // The valve's invoke declares no checked exceptions, so a writer failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
