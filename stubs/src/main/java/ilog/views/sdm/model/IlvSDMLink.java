// Stand-in for the JViews drawing library: a link of the SDM model.
package ilog.views.sdm.model;

public interface IlvSDMLink extends IlvSDMNode {
    IlvSDMNode getFrom();

    IlvSDMNode getTo();
}
