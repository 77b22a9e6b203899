package com.alibaba.webx;

import com.alibaba.service.ServiceInstanceContext;

/**
 * This interface represents a component in Webx. Different components can have
 * different configuration.
 */
public interface WebxComponent extends ServiceInstanceContext {
    /**
     * Get the name of this component.
     * 
     * @return the name of this component.
     */
    public String getName();
}
