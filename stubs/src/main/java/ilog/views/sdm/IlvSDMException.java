// Stand-in for the JViews drawing library: an SDM failure.
package ilog.views.sdm;

public class IlvSDMException extends Exception {
    public IlvSDMException(String msg) {
        super(msg);
    }
}
