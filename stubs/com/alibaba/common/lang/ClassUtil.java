/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

/**
 * Class utilities.
 */
public class ClassUtil {
    /**
     * Return the package name of a class as a resource path, for example
     * <code>com/alibaba/webx/scheme</code>.
     */
    public static String getPackageNameAsResource(Class clazz) {
        String name = clazz.getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(0, index).replace('.', '/');
    }
}
