// Stand-in for the JViews drawing library: holds the graphics, the selection, the accelerators and the views.
package ilog.views;

import ilog.views.accelerator.IlvAccelerator;

import java.util.Enumeration;
import java.util.Vector;

public class IlvManager {
    private Vector objects = new Vector();
    private Vector selection = new Vector();
    Vector views = new Vector();
    Vector accelerators = new Vector();

    public IlvManager() {
    }

    public void addObject(IlvGraphic g, boolean redraw) {
        g.manager = this;
        objects.addElement(g);
        if (redraw) reDraw();
    }

    public void removeObject(IlvGraphic g, boolean redraw) {
        objects.removeElement(g);
        selection.removeElement(g);
        if (redraw) reDraw();
    }

    public Enumeration getObjects() {
        return ((Vector) objects.clone()).elements();
    }

    // A snapshot, so a worker thread may change the graphics while the views paint.
    IlvGraphic[] snapshot() {
        return (IlvGraphic[]) objects.toArray(new IlvGraphic[0]);
    }

    public IlvGraphic getObject(IlvPoint p, IlvManagerView v) {
        IlvGraphic[] a = snapshot();
        IlvTransformer t = v.getTransformer();
        for (int i = a.length - 1; i >= 0; i--)
            if (!a[i].link && a[i].isVisible() && a[i].contains(p, t)) return a[i];
        return null;
    }

    public int getSelectedObjectsCount() {
        return selection.size();
    }

    public Enumeration getSelectedObjects() {
        return ((Vector) selection.clone()).elements();
    }

    public boolean isSelected(IlvGraphic g) {
        return selection.contains(g);
    }

    /**
     * Unlike JViews, whose manager notifies its selection listeners of each selection change, this
     * stub keeps no listeners and only edits its own list.
     */
    public void setSelected(IlvGraphic g, boolean select, boolean redraw) {
        if (!select) selection.removeElement(g);
        else if (!selection.contains(g)) selection.addElement(g);
        if (redraw) reDraw();
    }

    public void deSelectAll(boolean redraw) {
        selection.removeAllElements();
        if (redraw) reDraw();
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvGraphic[] a = snapshot();
        IlvRect r = null;
        for (int i = 0; i < a.length; i++) {
            if (!a[i].isVisible()) continue;
            IlvRect b = a[i].boundingBox(t);
            if (r == null) r = b;
            else r.add(b);
        }
        return r == null ? new IlvRect() : r;
    }

    public void addAccelerator(IlvAccelerator a) {
        accelerators.addElement(a);
    }

    // Layers are not modelled: the project hides layer 0 of its view and inserts in layer 0,
    // so these two are kept as no-ops.
    public void setVisible(IlvManagerView view, int layer, boolean visible, boolean redraw) {
    }

    public void setInsertionLayer(int layer) {
    }

    public void reDraw() {
        for (int i = 0; i < views.size(); i++)
            ((IlvManagerView) views.elementAt(i)).repaint();
    }
}
