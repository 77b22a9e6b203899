/*
 * Copies details of an HTTP request into the mapped diagnostic context of the logging system, so
 * that log lines written while the request is handled can include them. setLoggingContext marks
 * the request with an attribute on its first call. Later calls return at once until
 * clearLoggingContext removes the mark, so the two calls must be paired per request. Null values
 * are skipped rather than stored, and clearing empties the whole context map, including entries
 * this class did not put.
 */
package com.alibaba.webx.util;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.logging.Logger;
import com.alibaba.common.logging.LoggerFactory;
import com.alibaba.common.logging.MappedDiagnosticContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 设置Log context的工具类，用于收集HttpServletRequest的信息，传给logger
 * 
 */
public class SetLoggingContextUtil {

    /**
     * 防止嵌套标志
     */
    private static final String FLAG_MDC_HAS_ALREADY_SET = "_flag_mdc_has_already_set";
    
    /**
     * MDC keys under which each request value is stored.
     */
    private static final String MDC_REMOTE_ADDR                    = "remoteAddr";
    private static final String MDC_REMOTE_HOST                    = "remoteHost";
    private static final String MDC_METHOD                         = "method";
    private static final String MDC_REQUEST_URI                    = "requestURI";
    private static final String MDC_REQUEST_URI_WITH_QUERY_STRING  = "requestURIWithQueryString";
    private static final String MDC_REQUEST_URL                    = "requestURL";
    private static final String MDC_REQUEST_URL_WITH_QUERY_STRING  = "requestURLWithQueryString";
    private static final String MDC_QUERY_STRING                   = "queryString";
    
    private static final String MDC_USER_AGENT                     = "userAgent";
    private static final String MDC_REFERRER                       = "referrer";
    
    /**
     * 设置log context
     * @param request
     */
    public static void setLoggingContext(HttpServletRequest request) {
        // 防止setLoggingContext方法的嵌套调用
        if (!testAndSet(request)) {
            return;
        }
        
        // The diagnostic context is reached through the logger named by an empty string. If it is
        // null, nothing is recorded, but the request stays flagged.
        Logger loggerForPutMDC = LoggerFactory.getLogger("");
        MappedDiagnosticContext mdc = loggerForPutMDC.getMappedDiagnosticContext();
        if (mdc != null) {
            putMDC(mdc, MDC_METHOD, request.getMethod());
            putMDC(mdc, MDC_REQUEST_URL, getRequestURL(request, false));
            putMDC(mdc, MDC_REQUEST_URL_WITH_QUERY_STRING, getRequestURL(request, true));
            
            String uri = request.getRequestURI();
            // trimToNull turns an absent, empty or blank query into null, so the URI is used
            // without "?" and the queryString key is left unset.
            String queryString = StringUtil.trimToNull(request.getQueryString());
            String uriWithQueryString;
            if (queryString == null) {
                uriWithQueryString = uri;
            } else {
                uriWithQueryString = uri + "?" + queryString;
            }
            
            putMDC(mdc, MDC_REQUEST_URI, uri);
            putMDC(mdc, MDC_REQUEST_URI_WITH_QUERY_STRING, uriWithQueryString);
            putMDC(mdc, MDC_QUERY_STRING, queryString);
            
            putMDC(mdc, MDC_REMOTE_HOST, request.getRemoteHost());
            putMDC(mdc, MDC_REMOTE_ADDR, request.getRemoteAddr());
            // A missing header yields null, so putMDC puts no key for it.
            putMDC(mdc, MDC_USER_AGENT, request.getHeader("User-Agent"));
            putMDC(mdc, MDC_REFERRER, request.getHeader("Referer"));
        }
        
    }
    
    /**
     * 检查request的attribute中，是否已经放入了标志（用于同一个request同一时间在logger中放入HttpServletRequest信息）
     * 
     * @param request 
     * @return true: HttpServletRequest信息还没有放入logger；<br>
     *            false: HttpServletRequest信息已经放入logger了。
     */
    private static boolean testAndSet(HttpServletRequest request) {
        // Any non-null value counts as set, and the flag stays on the request until
        // clearLoggingContext removes it.
        Object obj = request.getAttribute(FLAG_MDC_HAS_ALREADY_SET);
        if (obj == null) {
            request.setAttribute(FLAG_MDC_HAS_ALREADY_SET, Boolean.TRUE);
            return true;
        } else {
            // 如果为false，说明HttpServletRequest信息已经放入日志了。
            return false;
        }
    }
    
    /**
     * 返回包含queryString的请求URL
     * 
     * @param request
     * @return requestURL
     */
    private static String getRequestURL(HttpServletRequest request) {
        return getRequestURL(request, true);
    }
    
    /**
     * 返回请求的URL
     * @param request
     * @param withQueryString 是否包含queryString这部分
     * @return requestURL
     */
    private static String getRequestURL(HttpServletRequest request, boolean withQueryString) {
        // The servlet request URL excludes the query string, so it is appended here only when
        // asked and only if non-blank.
        StringBuffer buff = request.getRequestURL();
        if (withQueryString) {
            String queryString = StringUtil.trimToNull(request.getQueryString());
            if (queryString != null) {
                buff.append('?').append(queryString);
            }
        }
        return buff.toString();
    }
    
    private static void putMDC(MappedDiagnosticContext mdc, String key, String value) {
        if (value != null) {
            mdc.putMDC(key, value);
        }
    }
    
    /**
     * 清除log context
     * @param request
     */
    public static void clearLoggingContext(HttpServletRequest request) {
        // Removing the flag first lets the next setLoggingContext call on this request record
        // values again.
        request.removeAttribute(FLAG_MDC_HAS_ALREADY_SET);
        
        Logger loggerForRemoveMDC = LoggerFactory.getLogger("");
        MappedDiagnosticContext mdc = loggerForRemoveMDC.getMappedDiagnosticContext();
        if (mdc != null) {
            Map contextMap = mdc.getMDCContext();
            if (contextMap != null) {
                // clear() removes every entry in the map, so values put by other code into this
                // context are dropped too.
                contextMap.clear();
            }
        }
    }
}
