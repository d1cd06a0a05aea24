// Stand-in for the JViews drawing library: a press or drag in an overview centres the target view there.
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;

import java.awt.event.MouseEvent;

public class IlvManagerMagViewInteractor extends IlvManagerViewInteractor {
    private IlvManagerView target;

    public IlvManagerMagViewInteractor(IlvManagerView target, boolean b) {
        this.target = target;
    }

    // The next three are no-ops: the overview always moves the target and never zooms it.
    public void setAutoTranslating(boolean b) {
    }

    public void setAutoZooming(boolean b) {
    }

    public void setAutoZoomConstrained(boolean b) {
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED && e.getID() != MouseEvent.MOUSE_DRAGGED) return;
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        getManagerView().getTransformer().inverse(p);
        target.getTransformer().apply(p);
        target.translate(target.getWidth() / 2.0 - p.x, target.getHeight() / 2.0 - p.y, true);
    }
}
