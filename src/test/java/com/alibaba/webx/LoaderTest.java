/*
 * JUnit checks of the controller's path and component look-ups after startup, of
 * WebxConfigurationLoader's variable substitution and component merging on a temporary file, and
 * of DefaultScheme merging its defaults under application keys. The first test runs the webapp in
 * Jetty through WebappTestSupport; the other two call the loaders directly.
 */
package com.alibaba.webx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.common.configuration.digester.DigesterException;
import com.alibaba.service.Service;
import com.alibaba.service.context.WebappBootstrapResourceLoaderService;
import com.alibaba.webx.configuration.WebxConfigurationLoader;
import com.alibaba.webx.controller.WebxController;
import com.alibaba.webx.scheme.DefaultScheme;
import com.alibaba.webx.util.WebxUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.junit.Test;

/**
 * The controller's look-ups and the loading of configuration files.
 */
public class LoaderTest extends WebappTestSupport {
    @Test
    public void controllerAnswersPathsAndComponents() throws Exception {
        // Entries are expected to be trimmed, slash-normalized and de-duplicated: " /admin/ ",
        // "admin" and "shop" should yield only "/admin" and "/shop".
        params.put("webx.servlet.paths", " /admin/ , admin, shop");
        params.put("webx.components", "banana");
        file("/banana/WEB-INF/webx.xml", pipeline(new String[] { "valve", "Echo" }));
        start(false, true);
        WebxController controller = controller();
        assertArrayEquals(new String[] { "/admin", "/shop" }, controller.getServletPaths());
        assertArrayEquals(new String[] { "banana" }, controller.getComponentNames());
        assertEquals("/banana", controller.getComponentPath("banana"));
        // A null component name stands for the root, whose path is the empty string.
        assertEquals("", controller.getComponentPath(null));
        Service service = controller.getServiceManager().getService("PipelineService", "banana");
        assertEquals("banana", WebxUtil.getWebxComponent(service).getName());
        assertEquals(controller.getComponent("banana"), WebxUtil.getServiceInstanceContext(service));
        // With no default.component parameter, the default component name is null.
        assertEquals(null, WebxUtil.getDefaultComponentName(controller.getServiceManager()));
        stop();
        // Restarting without the parameter is expected to give an empty array, not null.
        params.remove("webx.servlet.paths");
        start(false, true);
        assertEquals(0, controller().getServletPaths().length);
    }

    @Test
    public void loaderReplacesVariablesAndAddsComponentOnce() throws Exception {
        File file = tmp.newFile("webx.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<configuration><services><S><class>${prefix}.${user.name}.${unknown}</class></S></services></configuration>"
                .getBytes("UTF-8"));
        out.close();
        // System properties serve as the defaults of vars, so ${user.name} resolves through them
        // while prefix is set directly; ${unknown} has no value and must stay verbatim.
        Properties vars = new Properties(System.getProperties());
        vars.setProperty("prefix", "p");
        String loader = WebxConfigurationLoader.class.getName();
        Configuration configuration = WebxConfigurationLoader.load(loader, file, vars);
        assertEquals("p." + System.getProperty("user.name") + ".${unknown}",
                configuration.getProperty("services.S.class"));
        configuration.setProperty("banana.services.S.class", "kept");
        // Called twice on purpose: services.instances must list banana once, and the pre-set
        // banana.services.S.class is expected to survive, so loading a component does not
        // overwrite existing keys.
        WebxConfigurationLoader.loadComponent(configuration, "banana", loader, file.toURL(), vars);
        WebxConfigurationLoader.loadComponent(configuration, "banana", loader, file.toURL(), vars);
        assertEquals(Arrays.asList(new String[] { "banana" }), configuration.getList("services.instances"));
        assertEquals("kept", configuration.getProperty("banana.services.S.class"));
        try {
            // A missing file is expected to surface as DigesterException rather than as an empty
            // configuration.
            WebxConfigurationLoader.load(loader, new File(tmp.getRoot(), "missing.xml"), vars);
            throw new AssertionError("loaded");
        } catch (DigesterException e) {
            // expected
        }
    }

    @Test
    public void applicationKeysWinOverDefaults() throws Exception {
        Configuration configuration = new BaseConfiguration();
        configuration.setProperty("services.PipelineService.class", "mine");
        // The bootstrap loader is made with null, so this test needs no servlet context.
        new DefaultScheme().applyDefaultConfiguration(new WebappBootstrapResourceLoaderService(null),
                configuration, new Properties());
        assertEquals("mine", configuration.getString("services.PipelineService.class"));
        assertEquals("com.alibaba.webx.service.rundata.DefaultRunDataService",
                configuration.getString("services.RunDataService.class"));
    }
}
