package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;
import com.lanvebex.lcajgraphapplet.view.CommonGraphToolBar;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * ZoomIn doubles, ZoomOut halves the zoom level; ZoomAll fits the graph in the view.
 */
public class ZoomView extends GraphAppCommandListener {

    public ZoomView() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        CommonGraphToolBar toolbar = (CommonGraphToolBar) SwingUtilities.getAncestorOfClass(
            CommonGraphToolBar.class, (Component) e.getSource());
        String cmd = e.getActionCommand();

        if ("ZoomIn".equals(cmd)) {
            // the view zooms between 1% and 500%, so the level shown stays within them too
            toolbar.setZoomLevel(Math.min(500, toolbar.getZoomLevel() * 2));
        }
        else if ("ZoomOut".equals(cmd)) {
            toolbar.setZoomLevel(Math.max(1, toolbar.getZoomLevel() / 2));
        }
        else if ("ZoomAll".equals(cmd)) {
            toolbar.setZoomLevel(0); // fit
        }
    }
}
