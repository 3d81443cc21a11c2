/*
 * Step contract for the general adapter; isExecuteOnPreviousError defaults to false.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public interface GeneralAdapterRunnable {
    void run() throws Exception;
    boolean isRunEnsembleMemberLoopRequired();

    default boolean isExecuteOnPreviousError() {
        return false;
    }
}
