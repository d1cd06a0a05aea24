// Stand-in for the JViews drawing library: a press selects the node under the mouse (shift adds).
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;

import java.awt.event.MouseEvent;

public class IlvSelectInteractor extends IlvManagerViewInteractor {
    private boolean objectInteractor;

    public IlvSelectInteractor() {
    }

    // The next five are no-ops: this stand-in does not move or edit objects.
    public void setDragAllowed(boolean b) {
    }

    public void setEditionAllowed(boolean b) {
    }

    public void setMoveAllowed(boolean b) {
    }

    public void setShowingMovingObject(boolean b) {
    }

    public void setOpaqueMove(boolean b) {
    }

    public void setObjectInteractorEnabled(boolean b) {
        objectInteractor = b;
    }

    public boolean isObjectInteractorEnabled() {
        return objectInteractor;
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED) return;
        IlvManager m = getManager();
        IlvGraphic g = m.getObject(new IlvPoint(e.getX(), e.getY()), getManagerView());
        if (e.isShiftDown()) {
            if (g != null) m.setSelected(g, !m.isSelected(g), true);
        } else if (g == null) {
            m.deSelectAll(true);
        } else if (!m.isSelected(g)) {
            m.deSelectAll(false);
            m.setSelected(g, true, true);
        }
    }
}
