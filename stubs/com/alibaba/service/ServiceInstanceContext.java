/* Replacement for the outside com.alibaba.service class of the same name: only the members this project calls. */
package com.alibaba.service;

/**
 * The context of one instance of the services, such as a component.
 */
public interface ServiceInstanceContext {
}
