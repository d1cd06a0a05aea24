// Stand-in for the JViews drawing library: a model node with a tag, an id and named properties.
package ilog.views.sdm.model;

import java.util.Hashtable;
import java.util.Vector;

public class IlvDefaultSDMNode implements IlvSDMNode {
    private String tag, id;
    private Hashtable props = new Hashtable();
    private Vector names = new Vector();
    Object parent;

    public IlvDefaultSDMNode(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public Object getProperty(String name) {
        return props.get(name);
    }

    public synchronized void setProperty(String name, Object value) {
        if (value == null) {
            props.remove(name);
            names.removeElement(name);
        } else {
            if (props.put(name, value) == null) names.addElement(name);
        }
    }

    // In the order the properties were first set.
    public synchronized String[] getPropertyNames() {
        return (String[]) names.toArray(new String[names.size()]);
    }

    public Object getParent() {
        return parent;
    }

    public String toString() {
        return tag + " " + id;
    }
}
