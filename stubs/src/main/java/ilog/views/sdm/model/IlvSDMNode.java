// Stand-in for the JViews drawing library: an object of the SDM model.
package ilog.views.sdm.model;

public interface IlvSDMNode {
    String getTag();

    String getID();

    Object getProperty(String name);
}
