// Stand-in for the JViews drawing library: a model link, a node with a from and a to end.
package ilog.views.sdm.model;

public class IlvDefaultSDMLink extends IlvDefaultSDMNode implements IlvSDMLink {
    private IlvSDMNode from, to;

    public IlvDefaultSDMLink(String tag) {
        super(tag);
    }

    public IlvSDMNode getFrom() {
        return from;
    }

    public IlvSDMNode getTo() {
        return to;
    }

    public void setFrom(IlvSDMNode node) {
        from = node;
    }

    public void setTo(IlvSDMNode node) {
        to = node;
    }
}
