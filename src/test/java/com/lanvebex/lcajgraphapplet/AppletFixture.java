/*
 * Gives each test a fresh GraphServer on a free port, backed by a new temporary directory. It then
 * builds a CommonApplet inside a JFrame, with a stub that answers getParameter from the params
 * table and points the code base at that server. After start returns, view and logic hold the
 * applet's graph view and its controller. The helpers use these to find model nodes by alias,
 * measure where nodes are drawn, and send mouse events to the manager view. The server starts
 * before and stops after every test, and each start disposes any frame left by an earlier start.
 */
package com.lanvebex.lcajgraphapplet;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import ilog.views.IlvRect;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.GraphServer;

/** Starts the servlet stand-in on a free port and applets the way the host does. */
public abstract class AppletFixture {
    /**
     * Static, so the count carries on across tests and subclasses and widget IDs do not repeat
     * within a run.
     */
    private static int widgets;

    @BeforeClass // first loaded while a window shows, MouseEvent can deadlock with the toolkit thread
    public static void loadMouseEvent() throws Exception {
        Class.forName("java.awt.event.MouseEvent");
    }

    protected GraphServer server;
    protected File dir;
    protected JFrame frame;
    protected CommonApplet applet;
    protected CommonGraphAppLogic logic;
    protected CommonGraphAppView view;
    protected final Hashtable params = new Hashtable(); // the applet's parameters

    @Before
    public void startServer() throws Exception {
        dir = Files.createTempDirectory("graph").toFile();
        // Port 0 lets the server pick its own port; getPort reports it later for the code base
        // URL.
        server = new GraphServer(0, dir);
        server.start();
    }

    @After
    public void stopAll() {
        if (frame != null) frame.dispose();
        server.stop();
    }

    /** A widget ID no other test used, so the logic's cache starts empty. */
    protected static String newWidget() {
        return "T" + (++widgets);
    }

    protected CommonApplet start(String widget) {
        return start(server.servletURI(), widget, new CommonApplet());
    }

    /**
     * The stub reads params live, so entries a test put in before calling start are seen too; only
     * these four keys are overwritten.
     */
    protected CommonApplet start(String servletURI, String widget, CommonApplet newApplet) {
        params.put("AppLogicClass", CommonGraphAppLogic.class.getName());
        params.put("ServletURI", servletURI);
        params.put("GraphType", "Product");
        params.put("WidgetID", widget);
        if (frame != null) frame.dispose();
        applet = newApplet;
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            // The document base and the code base are both the server's root URL.
            public URL getDocumentBase() { return getCodeBase(); }
            public URL getCodeBase() {
                try { return new URL("http://localhost:" + server.getPort() + "/"); }
                catch (Exception e) { throw new RuntimeException(e); }
            }
            public String getParameter(String name) { return (String) params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        frame = new JFrame();
        frame.add(applet);
        frame.setSize(1000, 600);
        applet.init();
        applet.start();
        frame.setVisible(true);
        frame.validate();
        // The view is looked up only after init and start have run, and the controller is reached
        // through it.
        view = (CommonGraphAppView) applet.getProperty(CommonGraphAppView.VIEW_KEY);
        logic = view.getController();
        return applet;
    }

    protected GraphAppDefaultSDMModel model() {
        return logic._model.getIlvSDMModel();
    }

    /** The first node with this alias, or null. */
    protected GraphAppDefaultSDMNode node(String alias) {
        Vector nodes = nodes(alias);
        // Returns the match that comes first in the order getNodes reports nodes.
        return nodes.isEmpty() ? null : (GraphAppDefaultSDMNode) nodes.firstElement();
    }

    protected Vector nodes(String alias) {
        Vector found = new Vector();
        Object nodes[] = model().getNodes();
        for (int i = 0; i < nodes.length; i++) {
            GraphAppDefaultSDMNode node = (GraphAppDefaultSDMNode) nodes[i];
            if (alias.equals(node.getProperty("alias"))) found.addElement(node);
        }
        return found;
    }

    /** Where the node is drawn, in view coordinates. */
    protected IlvRect box(Object node) {
        return logic._engine.getGraphic(node).boundingBox(view.getManagerView().getTransformer());
    }

    /** Sends a mouse event at the node's centre (or at x, y when node is null) to the main view. */
    protected void mouse(Object node, int x, int y, int id, int button, int clicks) {
        if (node != null) {
            IlvRect r = box(node);
            // Uses the centre of the drawn box, e.g. a box at x 100 with width 50 gives x 125.
            x = (int) (r.x + r.width / 2);
            y = (int) (r.y + r.height / 2);
        }
        Component v = view.getManagerView();
        // Only the right button gets the BUTTON3 mask; any other button is reported with the
        // button 1 mask.
        int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
        // The button mask is set only for press and drag, so release and click carry no held
        // button. The popup-trigger flag is true only for a right-button press, which is what
        // opens menus.
        v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? mask : 0,
                                       x, y, clicks, button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED, button));
    }
}
