// Stand-in for the JViews drawing library: base of the mouse interactors of a view.
package ilog.views;

import java.awt.event.MouseEvent;

public class IlvManagerViewInteractor {
    private IlvManagerView view;

    void attach(IlvManagerView v) {
        view = v;
    }

    public IlvManagerView getManagerView() {
        return view;
    }

    public IlvManager getManager() {
        return view == null ? null : view.getManager();
    }

    // Gets both mouse and mouse-motion events of the view.
    protected void processMouseEvent(MouseEvent e) {
    }
}
