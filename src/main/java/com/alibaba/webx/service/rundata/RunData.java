/*
 * Holds one request's data, built by DefaultRunDataService: fixed references to the servlet
 * request, response and config, plus the component name. It also holds a mutable attribute map
 * through which valves pass values, such as the exception TryCatchFinallyValve stores and the
 * Caught test valve reads.
 */
package com.alibaba.webx.service.rundata;

import com.alibaba.service.rundata.User;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The data of one request: the request, the response, the component that handles it and the
 * attributes that its valves share.
 */
public class RunData {
    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private final ServletConfig servletConfig;

    private final String component;

    /**
     * Unsynchronized HashMap scoped to one request; null names and values are accepted, and
     * getAttribute returns null both for an absent name and for a null value.
     */
    private final Map attributes = new HashMap();

    public RunData(HttpServletRequest request, HttpServletResponse response, ServletConfig servletConfig,
            String component) {
        this.request = request;
        this.response = response;
        this.servletConfig = servletConfig;
        this.component = component;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    /**
     * Return the name of the component that handles the request, null for the root component.
     */
    public String getComponent() {
        return component;
    }

    /**
     * Return the user kept in the HTTP session, or null; no session is created.
     */
    public User getUser() {
        HttpSession session = request.getSession(false);
        // The user is looked up with the User class name as the attribute key.
        return session == null ? null : (User) session.getAttribute(User.class.getName());
    }

    /**
     * Return true when the response redirects, that is, holds a <code>Location</code> header.
     */
    public boolean isRedirected() {
        // Any Location header counts, whatever status code was set.
        return response.containsHeader("Location");
    }

    public void setStatusCode(int statusCode) {
        response.setStatus(statusCode);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        // A later put with the same name replaces the earlier value.
        attributes.put(name, value);
    }
}
