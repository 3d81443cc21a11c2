/*
 * Contract for activities a runner steps one unit at a time, checking hasNextLoop before each
 * runLoop.
 */
package nl.ixvodex.dataconversion;

public interface RunInLoopActivity {

    String getId();

    void runLoop() throws Exception;

    boolean hasNextLoop();
}
