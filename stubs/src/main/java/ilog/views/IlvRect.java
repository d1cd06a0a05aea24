// Stand-in for the JViews drawing library: a float rectangle.
package ilog.views;

public class IlvRect extends java.awt.geom.Rectangle2D.Float {
    public IlvRect() {
    }

    public IlvRect(float x, float y, float w, float h) {
        super(x, y, w, h);
    }
}
