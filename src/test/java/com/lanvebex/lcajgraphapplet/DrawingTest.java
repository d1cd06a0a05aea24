package com.lanvebex.lcajgraphapplet;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import ilog.views.*;
import ilog.views.sdm.model.IlvSDMLink;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Checks the graph view the started applet draws. It covers layout and visibility of the nodes the
 * server returns, selection and panning by mouse, zoom and scroll keys, tooltips, and a save,
 * clear and read round trip of the graph XML. Positions are measured in view coordinates through
 * the manager view's transformer. The pan and scroll checks compare where the model origin lands
 * before and after an input.
 */
public class DrawingTest extends AppletFixture {

    /**
     * Maps model point 0,0 into view coordinates; dragging by 30,20 pixels is expected to move
     * this point by the same amount.
     */
    private IlvPoint origin() {
        IlvPoint p = new IlvPoint();
        view.getManagerView().getTransformer().apply(p);
        return p;
    }

    /**
     * Sends a bare key press to the manager view, with no modifiers and no character.
     */
    private void key(int code) {
        IlvManagerView v = view.getManagerView();
        v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private IlvPoint centre(Object node) {
        IlvRect r = box(node);
        return new IlvPoint((float) r.getCenterX(), (float) r.getCenterY());
    }

    @Test
    public void serverGraphIsDrawnWithoutOverlapAndHiddenNodesAreNot() {
        start(newWidget());
        // Expanding P1 along both relationships is expected to give five nodes in the model.
        assertTrue(model().expandObject("P1", "P1", "[Part Of, Owner]"));
        Object nodes[] = model().getNodes();
        assertEquals(5, nodes.length);
        for (int i = 0; i < nodes.length; i++) {
            IlvGraphic g = logic._engine.getGraphic(nodes[i]);
            assertTrue(g.isVisible());
            assertEquals(((GraphAppDefaultSDMNode) nodes[i]).getProperty("alias"), g.getLabel());
            // Each node is compared with every earlier one, so every pair is checked once.
            for (int j = 0; j < i; j++) assertFalse(box(nodes[i]).intersects(box(nodes[j])));
        }
        IlvManagerView v = view.getManagerView();
        BufferedImage image = new BufferedImage(v.getWidth(), v.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Paints offscreen so a pixel can be sampled; the point 2,2 inside the Engine box must not
        // be ENOVIA_BLUE.
        v.paint(image.getGraphics());
        IlvRect r = box(node("Engine"));
        assertNotEquals(CommonGraphAppView.ENOVIA_BLUE.getRGB(), image.getRGB((int) r.x + 2, (int) r.y + 2));

        GraphAppDefaultSDMNode piston = node("Piston");
        IlvPoint p = centre(piston);
        model().setObjectProperty(piston, "visible", "false");
        IlvGraphic g = logic._engine.getGraphic(piston);
        assertFalse(g.isVisible());
        // Hit testing at the Piston's former centre must not return its hidden graphic.
        assertNotSame(g, v.getManager().getObject(p, v));
    }

    @Test
    public void clickSelectsAndDragOnEmptySpacePans() {
        start(newWidget());
        GraphAppDefaultSDMNode engine = node("Engine");
        mouse(engine, 0, 0, MOUSE_PRESSED, BUTTON1, 1);
        mouse(engine, 0, 0, MOUSE_RELEASED, BUTTON1, 1);
        Enumeration selected = logic._engine.getSelectedObjects();
        assertSame(engine, selected.nextElement());
        assertFalse(selected.hasMoreElements());

        IlvManagerView v = view.getManagerView();
        // Aims 40 pixels in from the bottom-right corner, a spot expected to hold no node.
        int x = v.getWidth() - 40, y = v.getHeight() - 40;
        mouse(null, x, y, MOUSE_PRESSED, BUTTON1, 1); // deselects
        mouse(null, x, y, MOUSE_RELEASED, BUTTON1, 1);
        assertFalse(logic._engine.getSelectedObjects().hasMoreElements());
        IlvPoint before = origin();
        // A press on empty space swaps in the pan interactor, and the release below swaps the
        // selection interactor back.
        mouse(null, x, y, MOUSE_PRESSED, BUTTON1, 1);
        assertSame(view._panViewInteractor, v.getInteractor());
        mouse(null, x + 30, y + 20, MOUSE_DRAGGED, BUTTON1, 0);
        // A drag of 30,20 must move the origin by exactly that amount, within 0.01.
        assertEquals(before.x + 30, origin().x, 0.01);
        assertEquals(before.y + 20, origin().y, 0.01);
        mouse(null, x + 30, y + 20, MOUSE_RELEASED, BUTTON1, 1);
        assertSame(view._selInteractor, v.getInteractor());
    }

    @Test
    public void homeResetsZoomArrowAndPageKeysScroll() {
        start(newWidget());
        // The zoom is set to 200 first, so Home has to bring the zoom factor back to 1.
        view._toolbar.setZoomLevel(200);
        key(KeyEvent.VK_HOME);
        assertEquals(1, view.getManagerView().getTransformer().zoomFactor(), 1e-9);
        IlvPoint p = origin();
        key(KeyEvent.VK_RIGHT);
        // Scrolling right shifts the content left, so the origin's x drops; page down likewise
        // lowers its y.
        assertTrue(origin().x < p.x);
        p = origin();
        key(KeyEvent.VK_PAGE_DOWN);
        assertTrue(origin().y < p.y);
    }

    @Test
    public void hoveringNodeShowsItsProperties() {
        start(newWidget());
        IlvManagerView v = view.getManagerView();
        IlvPoint p = centre(node("Engine"));
        // The tooltip is asked for with a MOUSE_MOVED event at the node centre, and its HTML must
        // include the part name and status.
        String tip = v.getToolTipText(new MouseEvent(v, MOUSE_MOVED, 0, 0, (int) p.x, (int) p.y, 0, false));
        assertTrue(tip, tip.contains("Part:  <b>Engine</b>") && tip.contains("Status:  In Work"));
    }

    @Test
    public void savedGraphXmlReadsBackToTheSameGraph() throws Exception {
        start(newWidget());
        model().expandObject("P1", "P1", "[Part Of, Owner]");
        String xml = logic.saveGraphXML();
        logic.clearGraph();
        // An empty graph saves as null rather than as an empty document.
        assertNull(logic.saveGraphXML());
        logic._engine.readXML(new StringReader(xml), false);
        // Reading the XML back and saving again must give identical text, so the round trip loses
        // nothing.
        assertEquals(xml, logic.saveGraphXML());
        assertEquals(5, model().getNodes().length);
        assertEquals(3, node("Engine").getOutgoingLinks().size());
        assertSame(node("Piston"), ((IlvSDMLink) model().getObject("P1/Part_Of/P2")).getTo());
        assertEquals("Released", node("Piston").getProperty("Status"));
    }
}
