/*
 * Action that asks the view's controller to clear the graph.
 */
package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;

import java.awt.event.ActionEvent;

/**
 * Clears the graph.
 */
public class ClearAll extends GraphAppCommandListener {

    public ClearAll() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        _appView.getController().clearGraph();
    }
}
