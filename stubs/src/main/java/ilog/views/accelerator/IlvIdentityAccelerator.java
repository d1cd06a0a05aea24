// Stand-in for the JViews drawing library: an accelerator the project subclasses with its own action.
package ilog.views.accelerator;

public class IlvIdentityAccelerator extends IlvAccelerator {
    public IlvIdentityAccelerator(int eventType, int keyCode, int modifiers) {
        super(eventType, keyCode, modifiers);
    }
}
