// Stand-in for the JViews drawing library: dragging moves the view's content.
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;

import java.awt.event.MouseEvent;

public class IlvPanInteractor extends IlvManagerViewInteractor {
    private int lastX, lastY;

    public IlvPanInteractor() {
    }

    // A no-op: the content always moves opaquely.
    public void setOpaqueMove(boolean b) {
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            getManagerView().translate(e.getX() - lastX, e.getY() - lastY, true);
        if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_DRAGGED) {
            lastX = e.getX();
            lastY = e.getY();
        }
    }
}
