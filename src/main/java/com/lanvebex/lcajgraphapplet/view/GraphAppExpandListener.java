/*
 * Runs when Apply is pressed in a node's expand menu. It closes the popup, then compares each
 * check box item with whether the node already has outgoing links of that relationship. Only the
 * differences lead to model calls.
 */
package com.lanvebex.lcajgraphapplet.view;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Apply button of the expand menu: expands each checked link type not on the graph and removes
 * each unchecked one that is.
 */
public class GraphAppExpandListener
        implements ActionListener {

    protected GraphAppDefaultSDMNode  _snode;

    protected GraphAppDefaultSDMModel _model;

    public GraphAppExpandListener(GraphAppDefaultSDMNode node, GraphAppDefaultSDMModel model) {
        _snode = node;
        _model = model;
    }

    public void actionPerformed(ActionEvent e) {

        JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
                                                                           (Component) e.getSource());
        // The popup is hidden before the model calls, which may go to the server.
        popup.setVisible(false);

        Component items[] = popup.getComponents();
        for (int i = 0; i < items.length; i++) {
            // Apply and any other entries that are not check box items are skipped.
            if (!(items[i] instanceof JCheckBoxMenuItem)) {
                continue;
            }
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) items[i];
            String name = item.getName(); // link name
            Vector links = _snode.getOutgoingLinks(name);
            // A relationship counts as shown when the node has at least one outgoing link of that
            // name; null and an empty list both mean not shown.
            boolean shown = (links != null) && (links.size() > 0);

            // Checked and absent loads the branch, unchecked and present removes it, and an
            // unchanged item makes no call. For example, an item left checked on a relationship
            // with two links does nothing.
            if (item.isSelected() && !shown) {
                _model.reloadChildBranch(_snode, name);
            }
            else if (!item.isSelected() && shown) {
                _model.removeChildBranch(_snode, name);
            }
        }
    }

}
