/*
 * Contract for a runnable adapter step; by default it reports false for executing on a previous
 * error and a duration weight of zero.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public interface GeneralAdapterRunnable {
	void run() throws Exception;

	boolean isRunEnsembleMemberLoopRequired();

	default boolean isExecuteOnPreviousError() {
		return false;
	}

	default double getActivityDurationWeight(){return 0.0;}
}
