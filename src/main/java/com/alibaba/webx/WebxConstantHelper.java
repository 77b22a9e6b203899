/*
 * Caches classes that WebxConstant's default class-name constants load by name, filling each null
 * slot once.
 */
package com.alibaba.webx;

class WebxConstantHelper {
    static Class webxConfigurationLoaderClass = null;
    static Class defaultWebxServiceManagerClass = null;
    static Class defaultSchemeClass = null;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error that keeps the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
