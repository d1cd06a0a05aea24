package com.lanvebex.lcajgraphapplet.view;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

/**
 * Colours an expand menu item whose check differs from its state when the menu was built.
 */
public class GraphAppExpandMenuListener
        implements ItemListener {

    public static final Color SHOW_LINK_COLOR = new Color(0, 0, 192);

    protected boolean _isExp; // checked when built

    static {
        // The expand menu stays open while relationship types are ticked, until Apply.
        UIManager.put("CheckBoxMenuItem.doNotCloseOnMouseClick", Boolean.TRUE);
    }

    public GraphAppExpandMenuListener(boolean isExp) {
        _isExp = isExp;
    }

    public void itemStateChanged(ItemEvent e) {
        AbstractButton item = (AbstractButton) e.getSource();
        if (item.isSelected() != _isExp) {
            item.setForeground(SHOW_LINK_COLOR);
        }
        else {
            item.setForeground(UIManager.getColor("MenuItem.foreground"));
        }
    }

}
