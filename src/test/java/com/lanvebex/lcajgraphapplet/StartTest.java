/*
 * Tests how the applet starts: connected to the fixture's server, with model and view class names
 * that do not exist, and standalone with no server. Each test checks the requests, texts,
 * stylesheets, roots and toolbar buttons.
 */
package com.lanvebex.lcajgraphapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

import org.junit.Test;

public class StartTest extends AppletFixture {

    /**
     * Counts toolbar components that are instances of the given type, so subclasses of
     * AbstractButton such as toggle buttons count too.
     */
    private int count(Class type) {
        int n = 0;
        Component items[] = view._toolbar.getComponents();
        for (int i = 0; i < items.length; i++) {
            if (type.isInstance(items[i])) n++;
        }
        return n;
    }

    @Test
    public void connectedStartLoadsTextsRootsAndCommands() {
        start(newWidget());
        assertEquals(Arrays.asList("Initialize", "GetEvents", "GetGraphCommands"), server.requests);
        assertEquals("Remove Tree", applet.getNls("Command_RemoveTree"));
        assertEquals(3, logic._engine.getStyleSheets().length);
        assertEquals(2, model().getRoots().length);
        assertNotNull(node("Engine"));
        assertNotNull(node("Gearbox"));
        assertEquals(10, count(AbstractButton.class)); // Reset View and the server's nine commands
    }

    /**
     * Unknown GraphModelClass and GraphViewClass names do not stop the start: the default model
     * loads both roots and the view is a plain CommonGraphAppView.
     */
    @Test
    public void missingModelAndViewClassesFallBackToTheDefaults() {
        params.put("GraphModelClass", "no.SuchModel");
        params.put("GraphViewClass", "no.SuchView");
        start(newWidget());
        assertEquals(2, model().getRoots().length);
        assertEquals(CommonGraphAppView.class, view.getClass());
    }

    @Test
    public void standaloneStartUsesBuiltInTextsStylesheetsAndStaticToolbar() {
        // An empty first argument and a plain CommonApplet start without any server request, so
        // texts, stylesheets and toolbar commands come from the applet's own defaults.
        start("", newWidget(), new com.lanvebex.lcajcommonapplet.CommonApplet());
        assertEquals(0, server.requests.size());
        assertEquals("Find:", applet.getNls("Toolbar_Search.Title"));
        assertArrayEquals(new String[] { "applet/css/commonGraphLayout.css", "applet/css/ProductGraphLayout.css",
                                         "applet/css/ProductGraphStyle.css" }, logic._engine.getStyleSheets());
        assertEquals(9, count(AbstractButton.class)); // Reset View and eight commands
        int separators = 0;
        Component items[] = view._toolbar.getComponents();
        for (int i = 0; i < items.length; i++) if (items[i] instanceof JToolBar.Separator) separators++;
        assertEquals(2 + 3, separators); // two from the commands, three of the toolbar's own
    }
}
