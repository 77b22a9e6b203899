/* Replacement for the outside com.alibaba.service.util class of the same name: only the members this project calls. */
package com.alibaba.service.util;

/**
 * Base of the service utility classes.
 */
public class ServiceUtil {
}
