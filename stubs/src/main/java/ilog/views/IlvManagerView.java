// Stand-in for the JViews drawing library: a component painting a manager through a transformer.
package ilog.views;

import ilog.views.accelerator.IlvAccelerator;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class IlvManagerView extends JComponent {
    private IlvManager manager;
    private IlvManagerViewInteractor interactor;
    private IlvTransformer t = new IlvTransformer();
    private double zmin = 0, zmax = Double.MAX_VALUE;

    public IlvManagerView(IlvManager m) {
        manager = m;
        m.views.addElement(this);
        setOpaque(true);
        setFocusable(true);
        setPreferredSize(new Dimension(600, 400));
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    }

    public IlvManager getManager() {
        return manager;
    }

    public void setInteractor(IlvManagerViewInteractor i) {
        interactor = i;
        if (i != null) i.attach(this);
    }

    public IlvManagerViewInteractor getInteractor() {
        return interactor;
    }

    public IlvTransformer getTransformer() {
        return new IlvTransformer(t);
    }

    public void setTransformer(IlvTransformer tr) {
        t = new IlvTransformer(tr);
        changed();
    }

    public void setDoubleBuffering(boolean b) {
        setDoubleBuffered(b);
    }

    public void setZoomFactorRange(double min, double max) {
        zmin = min;
        zmax = max;
    }

    private double clamp(double z) {
        return Math.max(zmin, Math.min(zmax, z));
    }

    private void changed() {
        firePropertyChange("transformer", null, null);
        repaint();
    }

    /**
     * The redraw argument is ignored: this stub always fires a transformer change and repaints,
     * whereas JViews redraws only when redraw is true.
     */
    public void zoom(IlvPoint p, double sx, double sy, boolean redraw) {
        double nx = clamp(t.zx * sx), ny = clamp(t.zy * sy);
        t.tx = p.x - nx * (p.x - t.tx) / t.zx;
        t.ty = p.y - ny * (p.y - t.ty) / t.zy;
        t.zx = nx;
        t.zy = ny;
        changed();
    }

    public void fitTransformerToContent(Insets m) {
        IlvRect b = manager.boundingBox(new IlvTransformer());
        if (b.isEmpty()) return;
        double w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            Dimension d = getPreferredSize();
            w = d.width;
            h = d.height;
        }
        w -= m.left + m.right;
        h -= m.top + m.bottom;
        double z = clamp(Math.min(w / b.width, h / b.height));
        t = new IlvTransformer(z, z, new IlvPoint());
        t.tx = m.left + (w - z * b.width) / 2 - z * b.x;
        t.ty = m.top + (h - z * b.height) / 2 - z * b.y;
        changed();
    }

    /**
     * Here too redraw is ignored and the view always repaints.
     */
    public void translate(double dx, double dy, boolean redraw) {
        t.translate(dx, dy);
        changed();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        IlvGraphic[] a = manager.snapshot();
        IlvTransformer tr = getTransformer();
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < a.length; i++)
                if (a[i].link == (pass == 0) && a[i].isVisible()) a[i].draw(g, tr);
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) requestFocusInWindow();
        if (interactor != null) interactor.processMouseEvent(e);
        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (interactor != null) interactor.processMouseEvent(e);
        super.processMouseMotionEvent(e);
    }

    protected void processKeyEvent(KeyEvent e) {
        Object[] a = manager.accelerators.toArray();
        for (int i = 0; i < a.length && !e.isConsumed(); i++)
            if (((IlvAccelerator) a[i]).processKeyEvent(e, this)) e.consume();
        super.processKeyEvent(e);
    }

    public String getToolTipText(MouseEvent e) {
        IlvGraphic g = manager.getObject(new IlvPoint(e.getX(), e.getY()), this);
        return g == null ? null : g.getToolTipText();
    }
}
