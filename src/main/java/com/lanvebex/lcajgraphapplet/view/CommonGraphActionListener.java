/*
 * Handles one command menu built for a set of nodes. The item's action command picks removal,
 * reload or a server command, applied through the shared SDM model to every node given to the
 * constructor.
 */
package com.lanvebex.lcajgraphapplet.view;

import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMModel;
import com.lanvebex.lcajgraphapplet.model.GraphAppDefaultSDMNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Listener of the node command menu: Remove, Reload or a server command (item name = its ID).
 */
public class CommonGraphActionListener
        implements ActionListener {

    protected GraphAppDefaultSDMNode  _nodes[];

    protected GraphAppDefaultSDMModel _model;

    public CommonGraphActionListener(GraphAppDefaultSDMNode nodes[], GraphAppDefaultSDMModel model) {
        _nodes = nodes;
        _model = model;
    }

    public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();

        if ("Remove".equals(cmd)) {
            for (int i = 0; i < _nodes.length; i++) {
                _model.removeChildTree(_nodes[i]);
            }
        }
        else if ("Reload".equals(cmd)) {
            for (int i = 0; i < _nodes.length; i++) {
                // The node itself is refreshed from the server by PortalUID and node ID before its
                // child tree is reloaded.
                _model.refreshObject(_nodes[i].getPortalUID(), _nodes[i].getID());
                _model.reloadChildTree(_nodes[i]);
            }
        }
        else if ("Command".equals(cmd)) {
            String ids[] = new String[_nodes.length];
            String types[] = new String[_nodes.length];
            for (int i = 0; i < _nodes.length; i++) {
                // The arrays are parallel: index i holds the PortalUID and the object_type
                // property of node i.
                ids[i] = _nodes[i].getPortalUID();
                types[i] = (String) _nodes[i].getProperty("object_type");
            }
            // The server command's ID is the clicked component's name, since its action command is
            // "Command" for every server command.
            _model.executeCommand(ids, types, ((Component) e.getSource()).getName(), new Hashtable());
        }
    }

}
