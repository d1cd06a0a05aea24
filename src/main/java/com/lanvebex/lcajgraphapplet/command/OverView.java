package com.lanvebex.lcajgraphapplet.command;

import com.lanvebex.lcajgraphapplet.GraphAppCommandListener;

import ilog.views.IlvManagerView;
import ilog.views.interactor.IlvManagerMagViewInteractor;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

/**
 * Toggle: a window with a second view of the same graph; a drag in it moves the main view.
 */
public class OverView extends GraphAppCommandListener {

    AbstractButton _button; // the toggle button

    JFrame _frame;          // overview window, null when closed

    public OverView() {
        super();
    }

    public void actionPerformed(ActionEvent e) {
        _button = (AbstractButton) e.getSource();

        if (!_button.isSelected()) {
            destroyOverview();
            return;
        }
        if (_frame != null) {
            return;
        }

        IlvManagerView main = _appView.getManagerView();
        IlvManagerView view = new IlvManagerView(main.getManager());
        // same settings as the view's own magnifier interactor
        IlvManagerMagViewInteractor mag = new IlvManagerMagViewInteractor(main, true);
        mag.setAutoTranslating(true);
        mag.setAutoZooming(true);
        mag.setAutoZoomConstrained(true);
        view.setInteractor(mag);
        view.setBackground(main.getBackground());

        String title = _appView.getNls("Panel_Overview");
        _frame = new JFrame(title == null ? "Overview" : title);
        _frame.getContentPane().add(view);
        _frame.setSize(300, 220);
        _frame.addWindowListener(new OverViewWindowListener(this));
        _frame.setVisible(true);

        // fit once the view has its size
        view.fitTransformerToContent(new Insets(5, 5, 5, 5));
    }

    void destroyOverview() {
        if (_frame != null) {
            _frame.dispose();
            _frame = null;
        }
    }
}
