/*
 * Reads back the request attribute under which DefaultRunDataService stores the RunData of a
 * request, and which its commit removes.
 */
package com.alibaba.webx.request.context;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the request context that the RunData service keeps in the request.
 */
public class RequestContextUtil {
    /**
     * The request attribute that holds the request context.
     */
    public static final String REQUEST_CONTEXT_KEY = "_request_context_";

    /**
     * Return the request context of the request, or null if none was made.
     */
    public static Object getRequestContext(HttpServletRequest request) {
        // Null after commitRequestContext has run; the Finally test valve relies on this to detect
        // the commit.
        return request.getAttribute(REQUEST_CONTEXT_KEY);
    }
}
