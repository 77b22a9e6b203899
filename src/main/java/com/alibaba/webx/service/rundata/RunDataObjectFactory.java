/*
 * Serves objects tied to the current web request to the thread context service, keyed by fully
 * qualified class name. getObject compares the requested name with the constants below. It then
 * either asks WebxUtil for the controller held in the service context, or reads the RunData stored
 * in the thread context and takes the request, response, session, servlet config or user from it.
 * The Class objects behind these names are loaded once through loadClass and cached in
 * package-private static fields, and getRunData uses the same cache for its own lookup key.
 */
package com.alibaba.webx.service.rundata;

import com.alibaba.service.ServiceContext;
import com.alibaba.service.threadcontext.ThreadContextObjectFactory;
import com.alibaba.service.threadcontext.ThreadContextService;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.util.WebxUtil;

/**
 * 根据类名从线程上下文中取得RunData相关对象的工厂
 * 
 */
public class RunDataObjectFactory implements ThreadContextObjectFactory {
    /**
     * Each name constant loads its class on first use, caches it in the matching static field
     * below and takes its getName(), so WEBX_CONTROLLER holds
     * "com.alibaba.webx.controller.WebxController". A class missing from the classpath makes class
     * initialization fail with NoClassDefFoundError.
     */
    public static final String WEBX_CONTROLLER =  (RunDataObjectFactory.webxControllerClass ==null? RunDataObjectFactory.webxControllerClass =  loadClass("com.alibaba.webx.controller.WebxController"):RunDataObjectFactory.webxControllerClass).getName();
    public static final String SERVICE_CONTEXT =  (RunDataObjectFactory.serviceContextClass ==null? RunDataObjectFactory.serviceContextClass =  loadClass("com.alibaba.service.ServiceContext"):RunDataObjectFactory.serviceContextClass).getName();
    public static final String HTTP_SERVLET_REQUEST =  (RunDataObjectFactory.httpServletRequestClass ==null? RunDataObjectFactory.httpServletRequestClass =  loadClass("javax.servlet.http.HttpServletRequest"):RunDataObjectFactory.httpServletRequestClass).getName();
    public static final String HTTP_SERVLET_RESPONSE =  (RunDataObjectFactory.httpServletResponseClass ==null? RunDataObjectFactory.httpServletResponseClass =  loadClass("javax.servlet.http.HttpServletResponse"):RunDataObjectFactory.httpServletResponseClass).getName();
    public static final String HTTP_SESSION =  (RunDataObjectFactory.httpSessionClass ==null? RunDataObjectFactory.httpSessionClass =  loadClass("javax.servlet.http.HttpSession"):RunDataObjectFactory.httpSessionClass).getName();
    public static final String SERVLET_CONFIG =  (RunDataObjectFactory.servletConfigClass ==null? RunDataObjectFactory.servletConfigClass =  loadClass("javax.servlet.ServletConfig"):RunDataObjectFactory.servletConfigClass).getName();
    public static final String SERVLET_CONTEXT =  (RunDataObjectFactory.servletContextClass ==null? RunDataObjectFactory.servletContextClass =  loadClass("javax.servlet.ServletContext"):RunDataObjectFactory.servletContextClass).getName();
    public static final String USER =  (RunDataObjectFactory.userClass ==null? RunDataObjectFactory.userClass =  loadClass("com.alibaba.service.rundata.User"):RunDataObjectFactory.userClass).getName();

	 
    /**
     * These fields cache the loaded Class objects. They have no initializers, so values assigned
     * while the constants above are initialized are kept; runDataClass is filled lazily by
     * getRunData.
     */
    static Class webxControllerClass;
    static Class serviceContextClass ;
    static Class httpServletRequestClass;
    static Class httpServletResponseClass;
    static Class httpSessionClass;  
    static Class servletConfigClass;
    static Class servletContextClass;
    static Class userClass;
    static Class runDataClass;
    
    public Object getObject(ThreadContextService context, String type) {
        try {
            // type is compared as a full class name, so a simple name such as "HttpSession" falls
            // through to the final null.
            if (WEBX_CONTROLLER.equals(type)) {
                // WebxUtil throws WebxRuntimeException when the service context holds no
                // controller; only NullPointerException is caught below, so that exception reaches
                // the caller.
                return WebxUtil.getWebxController(getServiceContext(context));
            } else if (SERVICE_CONTEXT.equals(type)) {
                return getServiceContext(context);
            } else if (HTTP_SERVLET_REQUEST.equals(type)) {
                return getRunData(context).getRequest();
            } else if (HTTP_SERVLET_RESPONSE.equals(type)) {
                return getRunData(context).getResponse();
            } else if (HTTP_SESSION.equals(type)) {
                // getSession() without arguments returns the current session or creates a new one,
                // so asking for HttpSession can start a session.
                return getRunData(context).getRequest().getSession();
            } else if (SERVLET_CONFIG.equals(type)){
                return getRunData(context).getServletConfig();
            } else if (SERVLET_CONTEXT.equals(type)) {
                // The servlet context comes from the controller in the service context rather than
                // from RunData, so this case does not depend on RunData.
                WebxController controller = WebxUtil.getWebxController(getServiceContext(context));
                if (controller != null) {
                    return controller.getServletContext();
                } else {
                    return null;
                }
            } else if (USER.equals(type)) {
                return getRunData(context).getUser();
            } else {
                return null;
            }
        } catch (NullPointerException ex) {
            // NullPointerException是由于RunData为null，此时取不到RunData以下相关对象
            // 此时，若不catch，将导致空指针异常向上抛出。
            // 处理方法是不抛出（忽略），直接返回null
            return null;
        }
    }
    
    private ServiceContext getServiceContext(ThreadContextService context) {
        return context.getServiceConfig().getServiceContext();
    }
    
    private RunData getRunData(ThreadContextService context) {
        // The RunData Class object is the key into the thread context; it is loaded on the first
        // call and reused afterwards.
        return (RunData) context.getObject(runDataClass == null? runDataClass = loadClass("com.alibaba.webx.service.rundata.RunData"):runDataClass);
    }

    /**
     * Resolves a class through Class.forName with this class's loader. ClassNotFoundException
     * becomes a NoClassDefFoundError carrying it as cause, and because initCause returns a plain
     * Throwable, the outer catch passes it on through rethrow so no checked exception has to be
     * declared.
     */
    static Class loadClass(String name) {
        try 
        {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }catch (Throwable t) {
            throw RunDataObjectFactory.rethrow(t);
        }
    }

    /**
     * Checked exceptions are only enforced by the compiler. To get rid
     * of the checked exception in the code to throw any we use this
     * generics trick.
     */
    @SuppressWarnings("unchecked")
    static private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
      // T is erased to Throwable, so the cast does nothing at run time and t is thrown unchanged;
      // the RuntimeException return type only lets callers write throw rethrow(t).
      throw (T)t;
    }    
    
}
