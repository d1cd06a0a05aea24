package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

/**
 * SaveGraph / GraphReport: sends the graph's XML to the server under the action command.
 */
public class SendGraph extends GraphAppCommandListener {

    public SendGraph() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        String xml = _appView.getController().saveGraphXML();
        // nothing to send for an empty graph
        if (xml == null) {
            return;
        }
        Hashtable data = new Hashtable();
        data.put("GraphXML", xml);
        _appView.getController().executeCommand(e.getActionCommand(), data);
    }
}
