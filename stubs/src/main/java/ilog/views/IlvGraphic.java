// Stand-in for the JViews drawing library: a node box with a centred label, or a link line.
package ilog.views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Unlike JViews, where IlvGraphic is abstract and each subclass draws itself at its own size, this
 * stub draws every node as a fixed 140 by 30 box with a centred label and every link as a grey
 * line between box centres.
 */
public class IlvGraphic {
    static final float W = 140, H = 30;

    final boolean link;
    IlvManager manager;
    protected float x, y;                 // top-left corner of a node box, manager coords
    protected String label = "";
    protected boolean visible = true;
    protected IlvGraphic from, to;        // ends of a link

    protected IlvGraphic(boolean link) {
        this.link = link;
    }

    private IlvPoint centre(IlvTransformer t) {
        IlvPoint p = new IlvPoint(x + W / 2, y + H / 2);
        t.apply(p);
        return p;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        if (link) {
            IlvPoint a = from.centre(t), b = to.centre(t);
            return new IlvRect(Math.min(a.x, b.x), Math.min(a.y, b.y),
                               Math.abs(a.x - b.x), Math.abs(a.y - b.y));
        }
        IlvPoint p = new IlvPoint(x, y);
        t.apply(p);
        return new IlvRect(p.x, p.y, (float) (W * t.zx), (float) (H * t.zy));
    }

    public boolean contains(IlvPoint p, IlvTransformer t) {
        return boundingBox(t).contains(p);
    }

    public void draw(Graphics g, IlvTransformer t) {
        if (link) {
            IlvPoint a = from.centre(t), b = to.centre(t);
            g.setColor(Color.lightGray);
            g.drawLine((int) a.x, (int) a.y, (int) b.x, (int) b.y);
            return;
        }
        IlvRect r = boundingBox(t);
        int rx = (int) r.x, ry = (int) r.y, rw = (int) r.width, rh = (int) r.height;
        g.setColor(new Color(235, 235, 245));
        g.fillRect(rx, ry, rw, rh);
        Graphics2D g2 = (Graphics2D) g.create();
        if (manager != null && manager.isSelected(this)) {
            g2.setColor(Color.yellow);
            g2.setStroke(new BasicStroke(3));
        } else {
            g2.setColor(Color.gray);
        }
        g2.drawRect(rx, ry, rw, rh);
        float size = (float) (12 * t.zx);
        if (size >= 4 && label.length() > 0) {
            g2.clipRect(rx, ry, rw, rh);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(g2.getFont().deriveFont(size));
            FontMetrics fm = g2.getFontMetrics();
            g2.setColor(Color.black);
            g2.drawString(label, rx + Math.max(3, (rw - fm.stringWidth(label)) / 2),
                          ry + (rh + fm.getAscent() - fm.getDescent()) / 2);
        }
        g2.dispose();
    }

    public boolean isVisible() {
        if (link)
            return visible && from != null && to != null && from.isVisible() && to.isVisible();
        return visible;
    }

    public String getLabel() {
        return label;
    }

    public String getToolTipText() {
        return null;
    }
}
