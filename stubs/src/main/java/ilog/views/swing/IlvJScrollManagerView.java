// Stand-in for the JViews drawing library: a view with scroll bars that move its content.
package ilog.views.swing;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class IlvJScrollManagerView extends JPanel {
    private IlvManagerView view;
    private JScrollBar vbar = new JScrollBar(JScrollBar.VERTICAL);
    private JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL);
    private int lastH, lastV;
    private boolean updating;

    public IlvJScrollManagerView(IlvManagerView view) {
        super(new BorderLayout());
        this.view = view;
        add(view, BorderLayout.CENTER);
        add(vbar, BorderLayout.EAST);
        add(hbar, BorderLayout.SOUTH);
        Listener l = new Listener();
        view.addPropertyChangeListener("transformer", l);
        view.addComponentListener(l);
        vbar.addAdjustmentListener(l);
        hbar.addAdjustmentListener(l);
    }

    public void setHorizontalScrollBarVisible(boolean b) {
        hbar.setVisible(b);
    }

    public void setVerticalScrollBarVisible(boolean b) {
        vbar.setVisible(b);
    }

    public JScrollBar getVerticalScrollBar() {
        return vbar;
    }

    public JScrollBar getHorizontalScrollBar() {
        return hbar;
    }

    // Bar ranges span the content and the visible area, in view coordinates; value 0 = as shown now.
    private void updateBars() {
        if (updating) return;
        updating = true;
        int w = view.getWidth(), h = view.getHeight();
        IlvRect r = view.getManager().boundingBox(view.getTransformer());
        IlvRect u = new IlvRect(0, 0, w, h);
        if (!r.isEmpty()) u.add(r);
        hbar.setValues(0, w, (int) Math.floor(u.x), (int) Math.ceil(u.x + u.width));
        vbar.setValues(0, h, (int) Math.floor(u.y), (int) Math.ceil(u.y + u.height));
        lastH = lastV = 0;
        updating = false;
    }

    private class Listener extends ComponentAdapter implements AdjustmentListener, PropertyChangeListener {
        public void componentResized(ComponentEvent e) {
            updateBars();
        }

        public void propertyChange(PropertyChangeEvent e) {
            updateBars();
        }

        public void adjustmentValueChanged(AdjustmentEvent e) {
            if (updating) return;
            updating = true;
            int dh = hbar.getValue() - lastH, dv = vbar.getValue() - lastV;
            lastH += dh;
            lastV += dv;
            view.translate(-dh, -dv, true);
            updating = false;
        }
    }
}
