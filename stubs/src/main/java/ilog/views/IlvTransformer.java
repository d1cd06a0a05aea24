// Stand-in for the JViews drawing library: manager to view coordinates, x' = zx*x + tx, y' = zy*y + ty.
package ilog.views;

public class IlvTransformer {
    /**
     * This stub holds only scale and translation, unlike the JViews transformer, which also has
     * rotation and shear terms.
     */
    double zx = 1, zy = 1, tx, ty;

    public IlvTransformer() {
    }

    public IlvTransformer(double zx, double zy, IlvPoint translation) {
        this.zx = zx;
        this.zy = zy;
        tx = translation.x;
        ty = translation.y;
    }

    public IlvTransformer(IlvTransformer t) {
        zx = t.zx;
        zy = t.zy;
        tx = t.tx;
        ty = t.ty;
    }

    public double zoomFactor() {
        return zx;
    }

    public void translate(double dx, double dy) {
        tx += dx;
        ty += dy;
    }

    public void apply(IlvPoint p) {
        p.x = (float) (zx * p.x + tx);
        p.y = (float) (zy * p.y + ty);
    }

    public void inverse(IlvPoint p) {
        p.x = (float) ((p.x - tx) / zx);
        p.y = (float) ((p.y - ty) / zy);
    }
}
