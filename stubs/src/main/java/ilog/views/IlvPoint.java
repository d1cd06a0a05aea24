// Stand-in for the JViews drawing library: a float point.
package ilog.views;

public class IlvPoint extends java.awt.geom.Point2D.Float {
    public IlvPoint() {
    }

    public IlvPoint(float x, float y) {
        super(x, y);
    }
}
