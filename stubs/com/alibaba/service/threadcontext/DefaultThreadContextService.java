/* Replacement for the outside com.alibaba.service.threadcontext class of the same name: only the members this project calls. */
package com.alibaba.service.threadcontext;

import com.alibaba.common.lang.ClassLoaderUtil;
import com.alibaba.service.BaseService;
import com.alibaba.service.ServiceInstantiationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects per thread; what the thread lacks is asked of the factories named by the key
 * <code>factory</code>.
 */
public class DefaultThreadContextService extends BaseService implements ThreadContextService {
    private final ThreadLocal objects = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedHashMap();
        }
    };

    private List factories = new ArrayList();

    protected void init() {
        String[] names = getServiceConfig().getConfiguration().getStringArray("factory");
        for (int i = 0; i < names.length; i++) {
            try {
                factories.add(ClassLoaderUtil.loadClass(names[i].trim()).newInstance());
            } catch (Exception e) {
                throw new ServiceInstantiationException("Failed to create thread context factory " + names[i], e);
            }
        }
    }

    public void setObject(Object object) {
        ((Map) objects.get()).put(object.getClass(), object);
    }

    public Object getObject(Class type) {
        for (Iterator i = ((Map) objects.get()).values().iterator(); i.hasNext();) {
            Object object = i.next();
            if (type.isInstance(object)) {
                return object;
            }
        }
        for (Iterator i = factories.iterator(); i.hasNext();) {
            Object object = ((ThreadContextObjectFactory) i.next()).getObject(this, type.getName());
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    /**
     * Forget the objects of the current thread.
     */
    public void reset() {
        objects.remove();
    }
}
