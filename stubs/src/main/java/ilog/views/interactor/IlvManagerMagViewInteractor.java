// Stand-in for the JViews drawing library: a press or drag in an overview centres the target view there.
package ilog.views.interactor;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;

import java.awt.event.MouseEvent;

public class IlvManagerMagViewInteractor extends IlvManagerViewInteractor {
    private IlvManagerView target;
    private boolean autoTranslating, autoZooming, autoZoomConstrained;

    public IlvManagerMagViewInteractor(IlvManagerView target, boolean b) {
        this.target = target;
    }

    public void setAutoTranslating(boolean b) {
        autoTranslating = b;
    }

    public void setAutoZooming(boolean b) {
        autoZooming = b;
    }

    public void setAutoZoomConstrained(boolean b) {
        autoZoomConstrained = b;
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED && e.getID() != MouseEvent.MOUSE_DRAGGED) return;
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        getManagerView().getTransformer().inverse(p);
        target.getTransformer().apply(p);
        target.translate(target.getWidth() / 2.0 - p.x, target.getHeight() / 2.0 - p.y, true);
    }
}
