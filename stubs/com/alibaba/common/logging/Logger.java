/* Replacement for the outside com.alibaba.common.logging class of the same name: only the members this project calls. */
package com.alibaba.common.logging;

/**
 * A logger that hands on to log4j.
 */
public class Logger {
    private final org.apache.log4j.Logger logger;

    Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(Object message) {
        logger.debug(message);
    }

    public void info(Object message) {
        logger.info(message);
    }

    public void warn(Object message) {
        logger.warn(message);
    }

    public void warn(Object message, Throwable cause) {
        logger.warn(message, cause);
    }

    public void error(Object message) {
        logger.error(message);
    }

    public void error(Object message, Throwable cause) {
        logger.error(message, cause);
    }

    public MappedDiagnosticContext getMappedDiagnosticContext() {
        return new MappedDiagnosticContext();
    }
}
