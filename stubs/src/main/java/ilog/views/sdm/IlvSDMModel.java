// Stand-in for the JViews drawing library: the SDM model as the engine and the project use it.
package ilog.views.sdm;

import java.util.Enumeration;

import javax.swing.event.ChangeListener;

public interface IlvSDMModel {
    Object getObject(String id);

    Enumeration getObjects();

    void setObjectProperty(Object obj, String name, Object value);

    void clear();

    Object createNode(String tag);

    Object createLink(String tag);

    void addObject(Object obj, Object parent, Object context);

    void removeObject(Object obj);

    void setFrom(Object link, Object node);

    void setTo(Object link, Object node);

    void setAdjusting(boolean b);

    void addChangeListener(ChangeListener l);
}
