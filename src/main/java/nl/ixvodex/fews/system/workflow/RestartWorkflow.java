/*
 * An Error that carries a message and a maximum restart count, which its getter returns.
 */
package nl.ixvodex.fews.system.workflow;

public class RestartWorkflow extends Error {

    private final int maxRestartCount;

    public RestartWorkflow(String message, int maxRestartCount) {
        super(message);
        this.maxRestartCount = maxRestartCount;
    }

    public int getMaxRestartCount() {
        return maxRestartCount;
    }
}
