// Stand-in for the JViews drawing library: dragging moves the view's content.
package ilog.views.interactor;

import ilog.views.IlvManagerViewInteractor;

import java.awt.event.MouseEvent;

public class IlvPanInteractor extends IlvManagerViewInteractor {
    private boolean opaque;
    private int lastX, lastY;

    public IlvPanInteractor() {
    }

    public void setOpaqueMove(boolean b) {
        opaque = b;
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
