// Stand-in for the JViews drawing library: a key event (type, key code, modifiers) bound to a view action.
package ilog.views.accelerator;

import ilog.views.IlvManagerView;

import java.awt.event.KeyEvent;

public class IlvAccelerator {
    private int type, key, modifiers;

    public IlvAccelerator(int eventType, int keyCode, int modifiers) {
        type = eventType;
        key = keyCode;
        this.modifiers = modifiers;
    }

    protected boolean handleEvent(IlvManagerView view) {
        return false;
    }

    // Called by the view for each key event: runs handleEvent when the event matches.
    public final boolean processKeyEvent(KeyEvent e, IlvManagerView v) {
        return e.getID() == type && e.getKeyCode() == key && e.getModifiers() == modifiers
            && handleEvent(v);
    }
}
