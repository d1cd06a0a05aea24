/*
 * Tests the graph view's toolbar by clicking its buttons, typing in its find field and sending
 * key, mouse and window events. It then reads back the zoom, the level label, the selection, the
 * overview window, and the server's requests and files. Buttons are found by component name, the
 * reset button and find field as the first of their type, and the level label by position.
 */
package com.lanvebex.lcajgraphapplet;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import ilog.views.IlvManagerView;
import ilog.views.sdm.model.IlvSDMNode;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TreeSet;

import javax.swing.*;

import org.junit.Test;

public class ToolbarTest extends AppletFixture {

    /**
     * Matches on Component.getName, so a command's ID must be set as the name of its button.
     */
    private AbstractButton button(String id) {
        for (Component c : view._toolbar.getComponents()) if (id.equals(c.getName())) return (AbstractButton) c;
        return null;
    }

    private <T> T first(Class<T> type) {
        for (Component c : view._toolbar.getComponents()) if (type.isInstance(c)) return type.cast(c);
        return null;
    }

    /**
     * Relies on the level label being the toolbar's third component; an item inserted before it
     * breaks every zoom check.
     */
    private String level() {
        return ((JLabel) view._toolbar.getComponent(2)).getText();
    }

    private double zoom() {
        return view.getManagerView().getTransformer().zoomFactor();
    }

    private void zoom(double expected, String level) {
        assertEquals(expected, zoom(), 1e-9);
        assertEquals(level, level());
    }

    private void enabled(boolean on) {
        for (Component c : view._toolbar.getComponents())
            if (c instanceof AbstractButton || c instanceof JTextField) assertEquals(on, c.isEnabled());
    }

    /**
     * setBizy(true) must disable every button and the find field, and setBizy(false) must enable
     * them again.
     */
    @Test
    public void toolbarShowsCommandsResetLevelAndFindAndIsOffWhileBusy() {
        start(newWidget());
        assertTrue(button("OverView") instanceof JToggleButton);
        assertEquals("Print...", button("PrintGraph").getText());
        assertEquals("Print the Graph", button("PrintGraph").getToolTipText());
        assertEquals("Reset View", first(AbstractButton.class).getText());
        assertEquals("100%", level());
        view.setBizy(true);
        enabled(false);
        view.setBizy(false);
        enabled(true);
    }

    /**
     * ZoomIn doubles the factor and ZoomOut halves it. ZoomAll fits the content at a factor
     * between 1 and 5, labelled with the truncated percentage, so 2.376 gives "237%". The reset
     * button returns to 1.
     */
    @Test
    public void zoomButtonsChangeViewAndLevel() {
        start(newWidget());
        model().reloadChildBranch(node("Engine"), "Part_Of");
        button("ZoomIn").doClick();
        zoom(2, "200%");
        button("ZoomOut").doClick();
        zoom(1, "100%");
        button("ZoomAll").doClick();
        double fit = zoom();
        zoom(fit, (int) (fit * 100) + "%");
        assertTrue(fit > 1 && fit < 5);
        assertTrue(view.getManagerView().getVisibleRect().contains(box(node("Crankshaft"))));
        first(AbstractButton.class).doClick();
        zoom(1, "100%");
        // From 1 the four clicks give 2, 4, then 8 clamped to 5, then 10 clamped to 5.
        for (int i = 0; i < 4; i++) button("ZoomIn").doClick();
        zoom(5, "500%"); // the view's maximum
    }

    private String selected() {
        TreeSet names = new TreeSet();
        for (Enumeration e = logic._engine.getSelectedObjects(); e.hasMoreElements();)
            names.add(((IlvSDMNode) e.nextElement()).getProperty("alias"));
        return names.toString();
    }

    /**
     * Posts the field's action as Enter would and returns the tooltip, which reports the match
     * count, or the prompt for empty text.
     */
    private String find(String text) {
        JTextField box = first(JTextField.class);
        box.setText(text);
        box.postActionEvent();
        return box.getToolTipText();
    }

    /**
     * Matching is case sensitive and skips hidden nodes: "e" matches Engine and Gearbox but not
     * Piston or Crankshaft, "GEAR" matches nothing, and once Piston is hidden "s" selects only
     * Crankshaft. Empty text and Escape both clear the selection and restore the prompt.
     */
    @Test
    public void findSelectsVisibleMatchesAndEscapeClears() {
        start(newWidget());
        model().reloadChildBranch(node("Engine"), "Part_Of");
        assertEquals("2 matching nodes found.", find("e"));
        assertEquals("[Engine, Gearbox]", selected());
        assertEquals("1 matching node found.", find("Gear"));
        assertEquals("0 matching nodes found.", find("GEAR"));
        model().setObjectProperty(node("Piston"), "visible", "false");
        assertEquals("1 matching node found.", find("s"));
        assertEquals("[Crankshaft]", selected());
        assertEquals("Find names matching this string:", find(""));
        assertEquals("[]", selected());
        find("n");
        JTextField box = first(JTextField.class);
        box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertEquals("", box.getText());
        assertEquals("[]", selected());
        assertEquals("Find names matching this string:", box.getToolTipText());
    }

    /**
     * Identifies the overview as the visible JFrame whose content pane starts with a manager view.
     */
    private JFrame overview() {
        for (Window w : Window.getWindows())
            if (w.isVisible() && w instanceof JFrame && ((JFrame) w).getContentPane().getComponent(0) instanceof IlvManagerView)
                return (JFrame) w;
        return null;
    }

    /**
     * The small view shares the main view's manager, and pressing in it moves Engine's box in the
     * main view. Both the toggle and closing the window dispose it, and closing also deselects the
     * toggle.
     */
    @Test
    public void overviewWindowMovesMainViewAndClosesWithToggle() {
        start(newWidget());
        AbstractButton toggle = button("OverView");
        toggle.doClick();
        JFrame window = overview();
        IlvManagerView small = (IlvManagerView) window.getContentPane().getComponent(0);
        assertSame(view.getManagerView().getManager(), small.getManager());
        Object before = box(node("Engine"));
        small.dispatchEvent(new MouseEvent(small, MOUSE_PRESSED, 0, BUTTON1_DOWN_MASK, 200, 150, 1, false, BUTTON1));
        assertNotEquals(before, box(node("Engine")));
        toggle.doClick();
        assertFalse(window.isDisplayable());
        toggle.doClick();
        window = overview();
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        assertFalse(window.isDisplayable());
        assertFalse(toggle.isSelected());
    }

    /**
     * RefreshAll rebuilds the graph from its own XML: the saved XML is unchanged, but Piston is a
     * new node object.
     */
    @Test
    public void clearEmptiesAndRefreshRebuildsFromOwnXml() {
        start(newWidget());
        model().reloadChildBranch(node("Engine"), "Part_Of");
        String xml = logic.saveGraphXML();
        Object piston = node("Piston");
        button("RefreshAll").doClick();
        assertEquals(xml, logic.saveGraphXML());
        assertNotSame(piston, node("Piston"));
        button("ClearAll").doClick();
        assertNull(logic.saveGraphXML());
    }

    /**
     * Each button writes the saved XML to a file under dir named after the command and the widget;
     * once the graph is cleared, neither button sends a request.
     */
    @Test
    public void saveAndReportSendGraphXmlButNotAnEmptyGraph() throws Exception {
        String widget = newWidget();
        start(widget);
        String xml = logic.saveGraphXML();
        button("SaveGraph").doClick();
        button("GraphReport").doClick();
        assertEquals(xml, Files.readString(dir.toPath().resolve("SaveGraph-" + widget + ".xml")));
        assertEquals(xml, Files.readString(dir.toPath().resolve("GraphReport-" + widget + ".xml")));
        button("ClearAll").doClick();
        int sent = server.requests.size();
        button("SaveGraph").doClick();
        button("GraphReport").doClick();
        assertEquals(sent, server.requests.size());
    }
}
