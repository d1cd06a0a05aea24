/*
 * Drives the node popup menus through right-clicks and double-clicks sent by the fixture. It
 * covers the command menu built from server commands, the relationship expand menu, and recursive
 * expansion with its progress window. Open menus are found through Swing's MenuSelectionManager.
 * Menu contents are compared as bracketed lists of item texts, with "-" standing for separators
 * and other components. Several tests read server.requests to see which operations reached the
 * server. The last two run expansions in the background and poll the progress window on the event
 * thread.
 */
package com.lanvebex.lcajgraphapplet;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;
import com.lanvebex.lcajgraphapplet.view.GraphAppExpandMenuListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.*;

import org.junit.Test;

public class MenuTest extends AppletFixture {

    /**
     * The first element of the selected path is the open popup; an empty path means no menu is
     * showing.
     */
    private JPopupMenu popup() {
        MenuElement path[] = MenuSelectionManager.defaultManager().getSelectedPath();
        return path.length == 0 ? null : (JPopupMenu) path[0];
    }

    /**
     * For example, a menu of Release, a separator and Reload Node gives "[Release, -, Reload
     * Node]".
     */
    private String texts(Container menu) {
        Vector texts = new Vector();
        for (Component c : menu.getComponents())
            texts.add(c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : "-");
        return texts.toString();
    }

    /**
     * Returns the first button whose text matches exactly, or null when none does.
     */
    private AbstractButton item(Container menu, String text) {
        for (Component c : menu.getComponents())
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
        return null;
    }

    private void rightClick(Object node) {
        // Sends only a press, which the fixture marks as the popup trigger for the right button.
        mouse(node, 0, 0, MOUSE_PRESSED, BUTTON3, 1);
    }

    private void doubleClick(Object node) {
        // A double click is sent as a single MOUSE_CLICKED event with click count 2.
        mouse(node, 0, 0, MOUSE_CLICKED, BUTTON1, 2);
    }

    @Test
    public void commandMenuRemovesReloadsAndRunsServerCommands() {
        start(newWidget());
        GraphAppDefaultSDMNode engine = node("Engine");
        // Engine's Part_Of children are loaded first; Engine's menu then offers Remove Tree and
        // Piston's does not.
        model().reloadChildBranch(engine, "Part_Of");
        rightClick(node("Piston"));
        assertEquals("[Release, Revise, More, -, Reload Node]", texts(popup()));
        assertEquals("Delete", ((JMenu) item(popup(), "More")).getItem(0).getText());
        rightClick(engine);
        assertEquals("[Release, Revise, More, -, Remove Tree, Reload Node]", texts(popup()));
        Object piston = node("Piston");
        model().setObjectProperty(engine, "Status", "?");
        // Clearing the log means the next check sees only the requests made by Reload Node.
        server.requests.clear();
        item(popup(), "Reload Node").doClick();
        assertEquals("[RefreshObject, ExpandObject]", server.requests.toString());
        assertEquals("In Work", engine.getProperty("Status"));
        // The reload replaces Piston with a new node object.
        assertNotSame(piston, node("Piston"));
        // With the nodes matching "e" selected, Release is expected to change Gearbox as well as
        // the clicked Engine.
        view.selectNodesByName("e");
        rightClick(engine);
        item(popup(), "Release").doClick();
        assertEquals("Released", engine.getProperty("Status"));
        assertEquals("Released", node("Gearbox").getProperty("Status"));
        rightClick(engine);
        item(popup(), "Remove Tree").doClick();
        assertNull(logic.saveGraphXML());
    }

    @Test
    public void noMenuWhileBusyOrOffNodeAndOwnLinksWithoutServerLinkTypes() {
        start(newWidget());
        // Closes any menu left open by an earlier test, so popup reflects only this test.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        GraphAppDefaultSDMNode engine = node("Engine");
        // While busy, neither kind of click may open a menu.
        view.setBizy(true);
        rightClick(engine);
        doubleClick(engine);
        assertNull(popup());
        view.setBizy(false);
        // A right press and release at 5,5 hits no node, so no menu opens.
        mouse(null, 5, 5, MOUSE_PRESSED, BUTTON3, 1);
        mouse(null, 5, 5, MOUSE_RELEASED, BUTTON3, 1);
        assertNull(popup());
        model().reloadChildBranch(engine, "Owner");
        // With an empty servlet URI, the expand menu lists only Owner, the link type just loaded
        // into the model.
        logic._servletURI = "";
        doubleClick(engine);
        assertEquals("[Relationships:, -, Owner, -, Apply]", texts(popup()));
        assertTrue(item(popup(), "Owner").isSelected());
    }

    /**
     * Clicks an item and checks its colour. It should be SHOW_LINK_COLOR while the item differs
     * from its starting state, and the normal menu foreground once it is back to that state.
     */
    private void tick(JPopupMenu menu, String text, boolean changed) {
        AbstractButton item = item(menu, text);
        item.doClick();
        assertEquals(changed ? GraphAppExpandMenuListener.SHOW_LINK_COLOR : UIManager.getColor("MenuItem.foreground"),
                     item.getForeground());
    }

    @Test
    public void expandMenuAddsCheckedAndRemovesUncheckedRelationships() {
        start(newWidget());
        GraphAppDefaultSDMNode engine = node("Engine");
        doubleClick(engine);
        JPopupMenu menu = popup();
        assertEquals("[Relationships:, -, Part Of, Owner, -, Apply]", texts(menu));
        // Part Of starts ticked; unticking it, ticking Owner and applying swaps the Part Of
        // children for the owner.
        assertTrue(item(menu, "Part Of").isSelected()); // primary
        tick(menu, "Part Of", false);
        tick(menu, "Owner", true);
        item(menu, "Apply").doClick();
        assertNotNull(node("Ann Miller"));
        assertNull(node("Piston"));
        doubleClick(engine);
        menu = popup();
        // The second round ticks both items again, so each is changed from how the first Apply
        // left it.
        tick(menu, "Owner", true);
        tick(menu, "Part Of", true);
        item(menu, "Apply").doClick();
        assertNull(node("Ann Miller"));
        assertNotNull(node("Piston"));
    }

    private void autoExpandEngine() {
        doubleClick(node("Engine"));
        ((JButton) item(popup(), "Part Of").getComponent(0)).doClick();
    }

    /** Waits until the progress window shows a button with this text other than the given one. */
    private JButton progressButton(JButton other, String text) throws Exception {
        // A one-element array lets the lambda on the event thread hand the button back to this
        // thread.
        final JButton shown[] = new JButton[1];
        // Polls up to 100 times, 100 ms apart (about ten seconds). It returns whatever was last
        // seen, possibly null, if the wanted button never shows.
        for (int i = 0; i < 100 && (shown[0] == null || shown[0] == other || !shown[0].getText().equals(text)); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                JFrame progress = (JFrame) applet.getProperty("ProgressDialog");
                // The button is taken as the fifth component of the first panel in the window's
                // content pane.
                shown[0] = progress == null ? null : (JButton) ((Container) progress.getContentPane().getComponent(0)).getComponent(4);
            });
        }
        return shown[0];
    }

    @Test
    public void recursiveExpansionEndsOnTheCycleAndClosesItsWindow() throws Exception {
        start(newWidget());
        final Vector offEventThread = new Vector();
        // Records any repaint of a progress-window component that is requested off the event
        // thread; none may occur.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                Object progress = applet.getProperty("ProgressDialog");
                if (progress != null && SwingUtilities.getWindowAncestor(c) == progress && !SwingUtilities.isEventDispatchThread()) offEventThread.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        autoExpandEngine();
        JButton stop = progressButton(null, "Close");
        RepaintManager.setCurrentManager(null);
        JFrame progress = (JFrame) applet.getProperty("ProgressDialog");
        assertTrue(progress.isVisible());
        assertEquals("Close", stop.getText());
        assertFalse(view.isBizy());
        assertTrue(offEventThread.isEmpty());
        assertNotNull(node("Piston Ring"));
        // The path P1/P3/P6/P1 leads back to P1, the cycle on which the expansion ends.
        assertNotNull(model().getObject("P1/P3/P6/P1"));
        // Close disposes the window and clears the ProgressDialog property.
        stop.doClick();
        assertFalse(progress.isDisplayable());
        assertNull(applet.getProperty("ProgressDialog"));
    }

    @Test
    public void closingTheSharedWindowStopsTheExpansionItShows() throws Exception {
        start(newWidget());
        autoExpandEngine();
        JButton first = progressButton(null, "Close");
        final CountDownLatch release = new CountDownLatch(1);
        // Replaces the request log with one that blocks the third logged request for up to 5
        // seconds.
        server.requests = new Vector() { // holds the server at the second expansion's second level
            public void addElement(Object name) {
                super.addElement(name);
                if (size() == 3) try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
        };
        autoExpandEngine();
        // The second expansion must show a different button reading Stop in the same shared
        // window.
        JButton second = progressButton(first, "Stop");
        JFrame progress = (JFrame) applet.getProperty("ProgressDialog");
        // The window is closed while the server is held. It must stay displayable, the second
        // run's button must turn to Close, and Bearing must never be added.
        progress.dispatchEvent(new WindowEvent(progress, WindowEvent.WINDOW_CLOSING));
        release.countDown();
        assertTrue(progress.isDisplayable());
        assertSame(second, progressButton(first, "Close"));
        assertNull(node("Bearing"));
    }
}
