// Stand-in for the JViews drawing library: the key shows what lies above, a tenth of the view further.
package ilog.views.accelerator;

import ilog.views.IlvManagerView;

public class IlvScrollUpAccelerator extends IlvAccelerator {
    public IlvScrollUpAccelerator(int eventType, int keyCode, int modifiers) {
        super(eventType, keyCode, modifiers);
    }

    protected boolean handleEvent(IlvManagerView view) {
        view.translate(0, view.getHeight() / 10.0, true);
        return true;
    }
}
