/*
 * Adds node menus to the standard selection interactor. After the usual selection handling, a
 * popup trigger over a node shows the command menu for every selected node. A left double click
 * shows that node's expand menu. The SDM model builds both menus from the servlet's answers, so
 * each gesture sends a request.
 */
package com.lanvebex.lcajgraphapplet.view;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;

import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Select interactor that opens the command menu (popup trigger) and the expand menu (double
 * click) of a node.
 */
public class CommonGraphSelectInteractor
        extends IlvSelectInteractor {

    public CommonGraphSelectInteractor() {
        super();
    }

    protected void processMouseEvent(MouseEvent e) {

        // Selection runs first, so the node under the pointer is already selected when the popup's
        // node list is collected.
        super.processMouseEvent(e);

        // no menus while the view is busy
        if (!isObjectInteractorEnabled()) {
            return;
        }

        boolean popup = e.isPopupTrigger();
        // Only a MOUSE_CLICKED with a click count of exactly 2 counts, so a triple click opens
        // nothing.
        boolean expand = e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2
                         && SwingUtilities.isLeftMouseButton(e);
        if (!popup && !expand) {
            return;
        }

        IlvSDMView view = (IlvSDMView) getManagerView();
        IlvSDMEngine engine = view.getSDMEngine();
        GraphAppDefaultSDMModel model = (GraphAppDefaultSDMModel) engine.getModel();
        // The graphic under the pointer is mapped back to its model object. Clicks on empty space,
        // on links or on other objects end here.
        IlvGraphic g = getManager().getObject(new IlvPoint(e.getX(), e.getY()), view);
        Object obj = g == null ? null : engine.getObject(g);
        if (!(obj instanceof GraphAppDefaultSDMNode)) {
            return;
        }

        if (popup) {
            // command menu of the selected nodes (the press has selected the clicked one)
            Vector sel = new Vector();
            // Links and other selected objects are dropped, so only nodes take part in the command
            // menu and its request.
            Enumeration all = engine.getSelectedObjects();
            while (all.hasMoreElements()) {
                Object next = all.nextElement();
                if (next instanceof GraphAppDefaultSDMNode) {
                    sel.addElement(next);
                }
            }
            GraphAppDefaultSDMNode nodes[] = new GraphAppDefaultSDMNode[sel.size()];
            sel.copyInto(nodes);
            String ids[] = new String[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                ids[i] = nodes[i].getPortalUID();
            }
            // ids follows the order of nodes, which is the order of the engine's selection
            // enumeration.
            model.buildCommandMenu(nodes, model.getObjectCommands(ids)).show(view, e.getX(), e.getY());
        }
        else {
            // expand menu, from the server's link types or else from the node's own links
            GraphAppDefaultSDMNode node = (GraphAppDefaultSDMNode) obj;
            // When the menu from the server's link types is null, a menu from the node's own links
            // is tried. If that is null too, nothing shows.
            JPopupMenu menu = node.buildExpandMenu(model, model.getObjectLinks(node.getPortalUID()));
            if (menu == null) {
                menu = node.buildExpandMenu(model);
            }
            if (menu != null) {
                menu.show(view, e.getX(), e.getY());
            }
        }
    }

}
