/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Loads classes through the thread context class loader.
 */
public class ClassLoaderUtil {
    public static Class loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, getClassLoader());
    }

    /**
     * Load the class named by the first line, neither blank nor a comment, of the class-path
     * resource <code>META-INF/services/&lt;serviceId&gt;</code>.
     */
    public static Class loadServiceClass(String serviceId) throws ClassNotFoundException {
        String resource = "META-INF/services/" + serviceId;
        URL url = getClassLoader().getResource(resource);
        if (url == null) {
            throw new ServiceNotFoundException("Could not find " + resource);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null;) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        return loadClass(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new ClassNotFoundException("Could not read " + url, e);
        }
        throw new ClassNotFoundException("No class named in " + url);
    }

    /**
     * The thread context class loader, else the loader of this class.
     */
    private static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader == null ? ClassLoaderUtil.class.getClassLoader() : loader;
    }
}
