// Stand-in for the JViews drawing library: the key shows what lies to the left, a tenth of the view further.
package ilog.views.accelerator;

import ilog.views.IlvManagerView;

public class IlvScrollLeftAccelerator extends IlvAccelerator {
    public IlvScrollLeftAccelerator(int eventType, int keyCode, int modifiers) {
        super(eventType, keyCode, modifiers);
    }

    protected boolean handleEvent(IlvManagerView view) {
        view.translate(view.getWidth() / 10.0, 0, true);
        return true;
    }
}
