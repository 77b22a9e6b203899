/* Replacement for the outside com.alibaba.common.logging.spi.log4j class of the same name: only the members this project calls. */
package com.alibaba.common.logging.spi.log4j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;

/**
 * Configures log4j from an XML file whose <code>${name}</code> references are replaced first.
 */
public class DOMConfigurator {
    public static void configure(URL url, Properties vars) {
        try {
            InputStream in = url.openStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            String xml = OptionConverter.substVars(bytes.toString("UTF-8"), vars);
            new org.apache.log4j.xml.DOMConfigurator().doConfigure(new StringReader(xml),
                    LogManager.getLoggerRepository());
        } catch (IOException e) {
            LogLog.error("Could not read log4j configuration " + url, e);
        }
    }
}
