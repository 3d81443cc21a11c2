package nl.ixvodex.util.swing;

/**
 * Callback that receives the step number the navigator moved to.
 */
public interface NavigatorListener {

    void step(int step);

}
