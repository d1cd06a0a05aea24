// Stand-in for the JViews drawing library: reads and writes SDM XML and keeps one graphic per model object.
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.sdm.model.IlvDefaultSDMLink;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvSDMLink;
import ilog.views.sdm.model.IlvSDMNode;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IlvSDMEngine {
    private IlvManager grapher;
    private IlvSDMModel model;
    private String[] styleSheets;
    private Hashtable graphics = new Hashtable(); // model object -> Gr

    // The graphic of one model object.
    private static class Gr extends IlvGraphic {
        Object obj;

        Gr(Object obj) {
            super(obj instanceof IlvSDMLink);
            this.obj = obj;
        }

        void update(String label, boolean visible, IlvGraphic from, IlvGraphic to) {
            this.label = label;
            this.visible = visible;
            this.from = from;
            this.to = to;
        }

        void moveTo(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public String getToolTipText() {
            // Joins the strings of the property named "*" into one HTML tooltip, one per line, and
            // gives null when that property is not a String[]; in JViews an object's tooltip comes
            // from the toolTipText set in the stylesheets instead.
            Object v = ((IlvSDMNode) obj).getProperty("*");
            if (!(v instanceof String[])) return null;
            String[] s = (String[]) v;
            StringBuffer b = new StringBuffer("<html>");
            for (int i = 0; i < s.length; i++)
                b.append(i > 0 ? "<br>" : "").append(s[i]);
            return b.append("</html>").toString();
        }
    }

    public IlvSDMEngine(IlvManager grapher, IlvSDMModel model) {
        this.grapher = grapher != null ? grapher : new IlvManager();
        this.model = model;
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                sync();
            }
        });
        sync();
    }

    public IlvSDMModel getModel() {
        return model;
    }

    public IlvManager getGrapher() {
        return grapher;
    }

    // Kept only: styles are not rendered here, so this never throws.
    public void setStyleSheets(String[] sheets) throws IlvSDMException {
        styleSheets = sheets;
    }

    public String[] getStyleSheets() {
        return styleSheets;
    }

    // A no-op: no stylesheet or image is loaded, so there is nothing to resolve against it.
    public void setBaseURL(URL u) {
    }

    public Enumeration getSelectedObjects() {
        Vector v = new Vector();
        for (Enumeration e = grapher.getSelectedObjects(); e.hasMoreElements();) {
            Object o = getObject((IlvGraphic) e.nextElement());
            if (o != null) v.addElement(o);
        }
        return v.elements();
    }

    public void setSelected(Object obj, boolean select) {
        IlvGraphic g = getGraphic(obj);
        if (g != null) grapher.setSelected(g, select, true);
    }

    public Object getObject(IlvGraphic g) {
        return g instanceof Gr ? ((Gr) g).obj : null;
    }

    public IlvGraphic getGraphic(Object obj) {
        return (IlvGraphic) graphics.get(obj);
    }

    private static boolean shown(Object o) {
        return !"false".equals(((IlvSDMNode) o).getProperty("visible"));
    }

    // Brings the graphics in line with the model, then lays the visible nodes out as a tree.
    private synchronized void sync() {
        Vector all = new Vector(), nodes = new Vector();
        for (Enumeration e = model.getObjects(); e.hasMoreElements();) {
            Object o = e.nextElement();
            all.addElement(o);
            if (!(o instanceof IlvSDMLink)) nodes.addElement(o);
        }
        for (Enumeration e = ((Hashtable) graphics.clone()).keys(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (!all.contains(o)) grapher.removeObject((IlvGraphic) graphics.remove(o), false);
        }
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            if (graphics.get(o) == null) {
                Gr g = new Gr(o);
                graphics.put(o, g);
                grapher.addObject(g, false);
            }
        }
        Hashtable out = new Hashtable(), hasIn = new Hashtable();
        for (int i = 0; i < all.size(); i++) {
            Object o = all.elementAt(i);
            Gr g = (Gr) graphics.get(o);
            // Each graphic takes its text from the alias property and its visibility from the
            // visible property, whatever the stylesheets say; in JViews the stylesheets decide
            // what an object shows and how it is drawn.
            String alias = (String) ((IlvSDMNode) o).getProperty("alias");
            if (alias == null) alias = "";
            if (!(o instanceof IlvSDMLink)) {
                g.update(alias, shown(o), null, null);
                continue;
            }
            IlvSDMNode f = ((IlvSDMLink) o).getFrom(), t = ((IlvSDMLink) o).getTo();
            Gr gf = f == null ? null : (Gr) graphics.get(f), gt = t == null ? null : (Gr) graphics.get(t);
            g.update(alias, shown(o), gf, gt);
            if (g.isVisible()) {
                Vector v = (Vector) out.get(f);
                if (v == null) out.put(f, v = new Vector());
                v.addElement(t);
                hasIn.put(t, t);
            }
        }
        // Positions are fixed here: a node at depth d that is placed r-th goes to (180·d, 50·r),
        // so a root with one child puts the root at (0, 0) and the child at (180, 50); in JViews
        // positions come from the objects' x and y properties or from a graph layout set in the
        // stylesheets.
        Hashtable visited = new Hashtable();
        int[] row = new int[1];
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < nodes.size(); i++) {
                Object n = nodes.elementAt(i);
                if (shown(n) && (pass == 1 || hasIn.get(n) == null)) place(n, 0, row, out, visited);
            }
        grapher.reDraw();
    }

    private void place(Object n, int depth, int[] row, Hashtable out, Hashtable visited) {
        if (visited.put(n, n) != null) return;
        ((Gr) graphics.get(n)).moveTo(depth * 180, row[0]++ * 50);
        Vector v = (Vector) out.get(n);
        for (int i = 0; v != null && i < v.size(); i++)
            place(v.elementAt(i), depth + 1, row, out, visited);
    }

    public void readXML(Reader r, boolean add) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(r)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        model.setAdjusting(true);
        try {
            if (!add) model.clear();
            NodeList list = root.getChildNodes();
            for (int pass = 0; pass < 2; pass++)
                for (int i = 0; i < list.getLength(); i++) {
                    if (!(list.item(i) instanceof Element)) continue;
                    Element e = (Element) list.item(i);
                    boolean isLink = "true".equals(e.getAttribute("islink"));
                    if (isLink == (pass == 0)) continue;
                    String id = e.getAttribute("id");
                    Object old = id.length() > 0 ? model.getObject(id) : null;
                    if (old == null) {
                        IlvDefaultSDMNode n = (IlvDefaultSDMNode) (isLink ? model.createLink(e.getTagName()) : model.createNode(e.getTagName()));
                        if (id.length() > 0) n.setID(id);
                        if (isLink) {
                            ((IlvDefaultSDMLink) n).setFrom((IlvSDMNode) model.getObject(e.getAttribute("from")));
                            ((IlvDefaultSDMLink) n).setTo((IlvSDMNode) model.getObject(e.getAttribute("to")));
                        }
                        model.addObject(n, null, null);
                        old = n;
                    }
                    // Set after the add, so the properties read win over those the model sets when adding.
                    NodeList props = e.getElementsByTagName("property");
                    for (int k = 0; k < props.getLength(); k++) {
                        Element p = (Element) props.item(k);
                        model.setObjectProperty(old, p.getAttribute("name"), p.getTextContent());
                    }
                }
        } finally {
            model.setAdjusting(false);
        }
    }

    public void writeXML(Writer w) throws IOException {
        Vector nodes = new Vector(), links = new Vector();
        for (Enumeration e = model.getObjects(); e.hasMoreElements();) {
            Object o = e.nextElement();
            (o instanceof IlvSDMLink ? links : nodes).addElement(o);
        }
        if (nodes.isEmpty() && links.isEmpty()) {
            w.write("<SDM/>");
        } else {
            StringBuffer b = new StringBuffer("<SDM>\n");
            for (int i = 0; i < nodes.size(); i++) write(b, (IlvDefaultSDMNode) nodes.elementAt(i));
            for (int i = 0; i < links.size(); i++) write(b, (IlvDefaultSDMNode) links.elementAt(i));
            w.write(b.append("</SDM>").toString());
        }
        w.flush();
    }

    private static void write(StringBuffer b, IlvDefaultSDMNode n) {
        b.append('<').append(n.getTag()).append(" id=\"").append(esc(n.getID())).append('"');
        if (n instanceof IlvSDMLink) {
            IlvSDMNode f = ((IlvSDMLink) n).getFrom(), t = ((IlvSDMLink) n).getTo();
            b.append(" islink=\"true\"");
            if (f != null) b.append(" from=\"").append(esc(f.getID())).append('"');
            if (t != null) b.append(" to=\"").append(esc(t.getID())).append('"');
        }
        b.append('>');
        String[] names = n.getPropertyNames();
        for (int i = 0; i < names.length; i++) {
            Object v = n.getProperty(names[i]);
            if (v instanceof String)
                b.append("<property name=\"").append(esc(names[i])).append("\">").append(esc((String) v)).append("</property>");
        }
        b.append("</").append(n.getTag()).append(">\n");
    }

    private static String esc(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
