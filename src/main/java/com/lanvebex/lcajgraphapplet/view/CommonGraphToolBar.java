package com.lanvebex.lcajgraphapplet.view;

import com.lanvebex.lcajgraphapplet.CommonGraphAppView;
import com.lanvebex.lcajgraphapplet.CommonGraphAppViewCache;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Toolbar of the graph view: reset view, zoom level, find box and the command buttons.
 */
public class CommonGraphToolBar
        extends JToolBar {

    CommonGraphAppView _appview;

    JTextField         _searchbox;

    protected JButton    _resetButton;

    protected JLabel     _zoomLabel;

    protected int        _zoomLevel = 100;

    protected Hashtable  _buttons = new Hashtable(); // id -> button

    /**
     * Builds the fixed part; the view appends the command buttons. The cache is not read here,
     * the view sets the zoom level from it.
     */
    public CommonGraphToolBar(CommonGraphAppView view, CommonGraphAppViewCache cache) {
        super();

        _appview = view;

        // One listener serves both the reset button and Enter in the find box.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == _searchbox) {
                    search();
                }
                else {
                    setZoomLevel(100);
                }
            }
        };

        _resetButton = new JButton(getNls("Button_ResetView.Title"));
        _resetButton.addActionListener(listener);
        add(_resetButton);

        _zoomLabel = new JLabel(_zoomLevel + "%");
        addSeparator();
        add(_zoomLabel);
        addSeparator();

        add(new JLabel(getNls("Toolbar_Search.Title") + " "));
        _searchbox = new JTextField(12);
        _searchbox.setMaximumSize(_searchbox.getPreferredSize());
        _searchbox.setMinimumSize(_searchbox.getPreferredSize());
        _searchbox.setToolTipText(getNls("Toolbar_Search.Found0"));
        _searchbox.addActionListener(listener);
        _searchbox.addKeyListener(new SearchBoxKeyListener(this));
        add(_searchbox);
        addSeparator();
    }

    /**
     * Selects the nodes whose name holds the text of the find box; the tooltip tells the count.
     */
    private void search() {
        int n = _appview.selectNodesByName(_searchbox.getText());
        if (n < 0) {
            _searchbox.setToolTipText(getNls("Toolbar_Search.Found0"));
        }
        else if (n == 1) {
            _searchbox.setToolTipText(_appview.getNls("Toolbar_Search.Found1", n));
        }
        else {
            _searchbox.setToolTipText(_appview.getNls("Toolbar_Search.Found2", n));
        }
    }

    String getNls(String key) {
        return _appview.getNls(key);
    }

    public void addCommandButton(String id, String label, ImageIcon icon, boolean toggle) {
        AbstractButton button;
        if (toggle) {
            button = new JToggleButton(label, icon);
        }
        else {
            button = new JButton(label, icon);
        }
        button.setName(id);
        button.setActionCommand(id);
        String tip = getNls("Button_" + id + ".Title");
        button.setToolTipText(tip != null ? tip : label);
        _buttons.put(id, button);
        add(button);
    }

    public void addCommandListener(String id, ActionListener l) {
        ((AbstractButton) _buttons.get(id)).addActionListener(l);
    }

    public int getZoomLevel() {
        return _zoomLevel;
    }

    /**
     * Applies the level on the view (0 = fit) and shows the level the view reports.
     */
    public void setZoomLevel(int level) {
        _zoomLevel = _appview.setZoomLevel(level);
        _zoomLabel.setText(_zoomLevel + "%");
    }

    /**
     * Buttons and find box are disabled while the view is busy.
     */
    public void setBizy(boolean busy) {
        Component items[] = getComponents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof AbstractButton || items[i] instanceof JTextField) {
                items[i].setEnabled(!busy);
            }
        }
    }

    public void writeCache(CommonGraphAppViewCache cache) {
        cache._zoomLevel = _zoomLevel;
    }

}
