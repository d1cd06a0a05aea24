// Stand-in for the JViews drawing library: a view of an SDM engine's grapher.
package ilog.views.sdm;

import ilog.views.IlvManagerView;

public class IlvSDMView extends IlvManagerView {
    private IlvSDMEngine engine;

    public IlvSDMView(IlvSDMEngine engine) {
        super(engine.getGrapher());
        this.engine = engine;
    }

    public IlvSDMEngine getSDMEngine() {
        return engine;
    }
}
