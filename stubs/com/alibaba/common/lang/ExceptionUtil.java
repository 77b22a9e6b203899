/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception utilities.
 */
public class ExceptionUtil {
    public static String getStackTrace(Throwable throwable) {
        StringWriter buffer = new StringWriter();
        PrintWriter out = new PrintWriter(buffer);
        throwable.printStackTrace(out);
        out.flush();
        return buffer.toString();
    }
}
