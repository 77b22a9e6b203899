/* Replacement for the outside com.alibaba.common.logging class of the same name: only the members this project calls. */
package com.alibaba.common.logging;

import org.apache.log4j.LogManager;

/**
 * Makes loggers over log4j.
 */
public class LoggerFactory {
    public static Logger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * An empty name gives the root logger.
     */
    public static Logger getLogger(String name) {
        return new Logger(name.length() == 0 ? LogManager.getRootLogger() : LogManager.getLogger(name));
    }
}
