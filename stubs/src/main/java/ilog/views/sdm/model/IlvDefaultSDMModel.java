// Stand-in for the JViews drawing library: model objects kept by id in insertion order, with change notices.
package ilog.views.sdm.model;

import ilog.views.sdm.IlvSDMModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IlvDefaultSDMModel implements IlvSDMModel {
    private Vector objects = new Vector();
    private Hashtable byId = new Hashtable();
    private Vector listeners = new Vector();
    private int adjusting, lastId;
    private boolean pending;

    public Object createNode(String tag) {
        return new IlvDefaultSDMNode(tag);
    }

    public Object createLink(String tag) {
        return new IlvDefaultSDMLink(tag);
    }

    public void addObject(Object obj, Object parent, Object context) {
        IlvDefaultSDMNode n = (IlvDefaultSDMNode) obj;
        synchronized (this) {
            while (n.getID() == null || n.getID().length() == 0) {
                String id = n.getTag() + "_" + (++lastId);
                if (byId.get(id) == null) n.setID(id);
            }
        }
        n.parent = parent;
        addObjectImpl(obj, parent, context);
        changed();
    }

    protected void addObjectImpl(Object obj, Object parent, Object context) {
        Object old = byId.put(((IlvSDMNode) obj).getID(), obj);
        if (old != null) objects.removeElement(old);
        objects.addElement(obj);
    }

    public void removeObject(Object obj) {
        objects.removeElement(obj);
        String id = ((IlvSDMNode) obj).getID();
        if (byId.get(id) == obj) byId.remove(id);
        changed();
    }

    public void clear() {
        objects.removeAllElements();
        byId.clear();
        changed();
    }

    public void setFrom(Object link, Object node) {
        ((IlvDefaultSDMLink) link).setFrom((IlvSDMNode) node);
        changed();
    }

    public void setTo(Object link, Object node) {
        ((IlvDefaultSDMLink) link).setTo((IlvSDMNode) node);
        changed();
    }

    public void setObjectProperty(Object obj, String name, Object value) {
        ((IlvDefaultSDMNode) obj).setProperty(name, value);
        changed();
    }

    public Object getObject(String id) {
        return byId.get(id);
    }

    /**
     * Lists every object added, links and children alike; in JViews getObjects gives only the
     * top-level objects, and children are reached through getChildren.
     */
    public Enumeration getObjects() {
        return ((Vector) objects.clone()).elements();
    }

    // Nested: notices are held until the count drops back to 0, then one is sent.
    public void setAdjusting(boolean b) {
        synchronized (this) {
            if (b) {
                adjusting++;
                return;
            }
            if (adjusting == 0 || --adjusting > 0 || !pending) return;
        }
        fire();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.addElement(l);
    }

    private void changed() {
        synchronized (this) {
            if (adjusting > 0) {
                pending = true;
                return;
            }
        }
        fire();
    }

    private void fire() {
        pending = false;
        ChangeEvent e = new ChangeEvent(this);
        Object[] a = listeners.toArray();
        for (int i = 0; i < a.length; i++)
            ((ChangeListener) a[i]).stateChanged(e);
    }
}
