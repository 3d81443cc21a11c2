/*
 * Contract for an adapter step that can run and report whether it needs an ensemble-member loop.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public interface GeneralAdapterRunnable {
    void run() throws Exception;

    boolean isRunEnsembleMemberLoopRequired();
}
