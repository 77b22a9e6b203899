/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

/**
 * The context that services share: the service manager and its attributes.
 */
public interface ServiceContext {
    Object getAttribute(String name);
}
