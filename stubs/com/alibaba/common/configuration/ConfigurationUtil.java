/* Replacement for the outside com.alibaba.common.configuration class of the same name: only the members this project calls. */
package com.alibaba.common.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;

/**
 * Configuration utilities.
 */
public class ConfigurationUtil {
    /**
     * List the configuration as <code>key = value</code> lines, sorted by key.
     */
    public static String list(Configuration configuration) {
        List keys = new ArrayList();
        for (Iterator i = configuration.getKeys(); i.hasNext();) {
            keys.add(i.next());
        }
        Collections.sort(keys);
        StringBuffer buffer = new StringBuffer();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            buffer.append(key).append(" = ").append(configuration.getProperty(key)).append("\n");
        }
        return buffer.toString();
    }

    /**
     * Copy every key of <code>source</code> that <code>target</code> lacks, as
     * <code>prefix.key</code> when a prefix is given; the keys of <code>target</code> keep their
     * values.
     */
    public static void merge(Configuration target, Configuration source, String prefix) {
        for (Iterator i = source.getKeys(); i.hasNext();) {
            String key = (String) i.next();
            String targetKey = prefix == null ? key : prefix + "." + key;
            if (!target.containsKey(targetKey)) {
                target.setProperty(targetKey, source.getProperty(key));
            }
        }
    }
}
