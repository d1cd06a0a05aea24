package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;

import java.awt.event.ActionEvent;

/**
 * Rebuilds the graph from its own saved XML.
 */
public class RefreshAll extends GraphAppCommandListener {

    public RefreshAll() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        _appView.getController().refreshGraph();
    }
}
