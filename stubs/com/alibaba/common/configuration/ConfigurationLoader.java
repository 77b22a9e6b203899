/* Replacement for the outside com.alibaba.common.configuration class of the same name: only the members this project calls. */
package com.alibaba.common.configuration;

import com.alibaba.common.configuration.digester.DigesterException;

import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.text.StrLookup;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Reads an XML configuration file into a flat configuration. The root element is not part of the
 * keys, and <code>${name}</code> in the values is replaced from the given properties.
 */
public class ConfigurationLoader {
    public Object parse(URL url, final Map properties) throws DigesterException {
        XMLConfiguration xml;
        try {
            xml = new XMLConfiguration(url);
        } catch (ConfigurationException e) {
            throw new DigesterException("Failed to read configuration " + url, e);
        }
        StrSubstitutor substitutor = new StrSubstitutor(new StrLookup() {
            public String lookup(String name) {
                if (properties instanceof Properties) {
                    return ((Properties) properties).getProperty(name);
                }
                Object value = properties == null ? null : properties.get(name);
                return value == null ? null : value.toString();
            }
        });
        BaseConfiguration configuration = new BaseConfiguration();
        configuration.setDelimiterParsingDisabled(true);
        for (Iterator i = xml.getKeys(); i.hasNext();) {
            String key = (String) i.next();
            Object value = xml.getProperty(key);
            List values = value instanceof List ? (List) value : Collections.singletonList(value);
            for (Iterator j = values.iterator(); j.hasNext();) {
                Object item = j.next();
                configuration.addProperty(key, item instanceof String ? substitutor.replace((String) item) : item);
            }
        }
        return configuration;
    }
}
