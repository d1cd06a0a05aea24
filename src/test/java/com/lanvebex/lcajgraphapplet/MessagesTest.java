/*
 * Feeds hand-written XML messages to the graph controller and checks their effects on the applet.
 * It also sends a command to the server and recreates an applet under the same widget ID to check
 * caching. The last test covers AppletXmlNode round trips, the failing cases of
 * sendReceiveAndProcess, and NLS placeholder substitution. Each test except the last starts its
 * own applet under a fresh widget ID, so the controller's cache does not carry over.
 */
package com.lanvebex.lcajgraphapplet;

import static org.junit.Assert.*;

import com.lanvebex.lcajcommonapplet.CommonApplet;
import com.lanvebex.lcajnavmessage.ProcessMessageIF;
import com.lanvebex.lcajnavmessage.xml.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

public class MessagesTest extends AppletFixture {

    private static AppletXmlNode xml(String s) {
        return AppletXmlNode.createNode(s);
    }

    @Test
    public void responseEventsSetTextsStylesheetsToolbarAndGraph() {
        start(newWidget());
        assertTrue(logic.processMessage(new BaseXmlResponse(xml("<Response><NlsMessages><NlsMessage NlsID='A' Alias='a'/>"
            + "<NlsMessage NlsID='B'/><NlsMessage Alias='c'/></NlsMessages><SetStylesheets><Stylesheet>x.css</Stylesheet></SetStylesheets>"
            + "<GraphCommands><Command ID='Z' Class='com.lanvebex.lcajgraphapplet.command.ZoomView' Alias='Zoom'/></GraphCommands>"
            + "<LoadXmlData><SDM><Part id='N'><property name='alias'>Valve</property></Part></SDM></LoadXmlData></Response>"))));
        // A message with both NlsID and Alias is stored; one lacking the Alias leaves its ID
        // unset.
        assertEquals("a", applet.getNls("A"));
        assertNull(applet.getNls("B"));
        assertNull(applet.getNls("Toolbar_Search.Title"));
        assertArrayEquals(new String[] { "x.css" }, logic._engine.getStyleSheets());
        // The command from GraphCommands is added as the last toolbar button, labelled with its
        // Alias.
        Component last = view._toolbar.getComponent(view._toolbar.getComponentCount() - 1);
        assertEquals("Zoom", ((AbstractButton) last).getText());
        assertEquals(1, model().getNodes().length);
        assertNotNull(node("Valve"));
        // A response holding an unknown event must report failure.
        assertFalse(logic.processMessage(new BaseXmlResponse(xml("<Response><NlsMessages/><Unknown/></Response>"))));
    }

    @Test
    public void requestRunsItsCallback() {
        start(newWidget());
        BaseXmlRequest request = new BaseXmlRequest("LoadGraph");
        // The request carries only a Name, so these raw children are what its LoadGraph callback
        // receives.
        request.getNode().addChild(xml("<InstanceData><Object PortalUID='X1' NodeID='X1' Alias='Valve'/></InstanceData>"));
        request.getNode().addChild(xml("<Object NodeID='X1' PortalUID='X1' Type='Part'/>"));
        assertTrue(logic.processMessage(request));
        assertEquals("X1", node("Valve").getID());
        // Engine must be present as well as the Valve that was sent.
        assertNotNull(node("Engine"));
        // A null message returns false.
        assertFalse(logic.processMessage(null));
    }

    @Test
    public void executeCommandSendsDataWhileBusy() throws Exception {
        final Vector busy = new Vector();
        String widget = newWidget();
        // This subclass records the view's busy flag at each refreshAppletFrame, to show when the
        // command ran.
        start(server.servletURI(), widget, new CommonApplet() {
            public void refreshAppletFrame() {
                busy.addElement(view.isBizy());
                super.refreshAppletFrame();
            }
        });
        Hashtable data = new Hashtable();
        data.put("GraphXML", logic.saveGraphXML());
        assertTrue(logic.executeCommand("GraphReport", data));
        // The server writes the posted GraphXML to GraphReport-<widget>.xml in the temporary
        // directory, and the file must match it exactly.
        assertEquals(data.get("GraphXML"), new String(Files.readAllBytes(new File(dir, "GraphReport-" + widget + ".xml").toPath()), "UTF-8"));
        // Exactly one refresh happens, and the view is busy during it; afterwards the view is no
        // longer busy.
        assertEquals(Arrays.asList(true), busy);
        assertFalse(view.isBizy());
    }

    @Test
    public void recreatedAppletReusesCachedEngineModelAndZoom() {
        String widget = newWidget();
        start(widget);
        // Restarting under the same widget must reuse the cached engine and model, send no
        // Initialize, and keep the 200% zoom and its toolbar label.
        Object engine = logic._engine, model = logic._model;
        view._toolbar.setZoomLevel(200);
        applet.destroy();
        server.requests.clear();
        start(widget);
        assertSame(engine, logic._engine);
        assertSame(model, logic._model);
        // The cached model must be rewired to the new controller.
        assertSame(logic, logic._model._controller);
        assertFalse(server.requests.contains("Initialize"));
        assertEquals(2, model().getRoots().length);
        assertEquals(2, view.getManagerView().getTransformer().zoomFactor(), 1e-9);
        boolean shown = false;
        for (Component c : view._toolbar.getComponents()) shown |= c instanceof JLabel && "200%".equals(((JLabel) c).getText());
        assertTrue(shown);
        // A new widget ID must build a fresh engine and send Initialize.
        start(newWidget());
        assertNotSame(engine, logic._engine);
        assertTrue(server.requests.contains("Initialize"));
    }

    @Test
    public void messageRules() {
        AppletXmlNode root = new AppletXmlNode("R");
        root.setAttr("a", "say \"hi\" & <go>");
        AppletXmlNode kid = new AppletXmlNode("K");
        kid.setContent("x < y & z");
        root.addChild(kid);
        root.addChild(xml("<K b=''><L><M/></L></K>"));
        String flat = root.toString();
        // Flat and indented output must both parse back to the same flat text, with quotes, & and
        // < surviving in attributes and content.
        assertEquals(flat, xml(flat).toString());
        assertEquals(flat, xml(root.toString(true, true, "  ")).toString());
        // Only the parsed K element carries attribute b, with an empty value.
        assertEquals(1, root.getChildren("K", "b", null).size());

        ProcessMessageIF handler = new ProcessMessageIF() {
            public boolean processMessage(BaseXmlMessage m) { return true; }
        };
        BaseXmlRequest request = new BaseXmlRequest("Initialize");
        // A null URI, an empty URI and an unreachable port each make the call return false.
        assertFalse(CommonApplet.sendReceiveAndProcess(null, "", request, handler));
        assertFalse(CommonApplet.sendReceiveAndProcess("", "", request, handler));
        assertFalse(CommonApplet.sendReceiveAndProcess("http://localhost:1/servlet", "", request, handler));

        CommonApplet a = new CommonApplet();
        Properties nls = new Properties();
        nls.put("K", "/P1 found");
        a.setNlsMessages(nls);
        // The /P1 placeholder is replaced by the first argument, 3.
        assertEquals("3 found", a.getNls("K", 3));
        assertNull(a.getNls("none", 3));
    }
}
