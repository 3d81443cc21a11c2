/*
 * Builds a forecast branch filter from a single selected update-state task run. The method
 * validates the selection and shows a message for each rejection, then collects the module runs
 * written by that task run and wraps each one for display. The user picks one of them, and the
 * task runs of the chosen run's chain become the filter. Every rejection and every cancel returns
 * null, so callers must treat null as "no filter".
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public final class BranchFilterUtils {
	private BranchFilterUtils() {
	}

	/**
	 * Display wrapper for a module run: the Swing dialogs render it through toString and it sorts
	 * by caption.
	 */
	private static final class ModuleRunWrapper implements Comparable<ModuleRunWrapper> {

		final String caption;
		final ModuleRunDescriptor moduleRunDescriptor;

		private ModuleRunWrapper(ModuleRunDescriptor moduleRunDescriptor) {
			String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
			// Strips a leading "GROUP_" so group ids sort and display by their bare name, e.g.
			// "GROUP_Rhine" becomes "Rhine".
			caption = moduleInstanceIdOrPrefixedGroupId.startsWith("GROUP_") //
					? moduleInstanceIdOrPrefixedGroupId.substring("GROUP_".length()) //
					: moduleInstanceIdOrPrefixedGroupId;
			this.moduleRunDescriptor = moduleRunDescriptor;
		}

		/**
		 * Shown in the dialog as caption plus chain length, e.g. "Rhine (3)" for a chain of three
		 * module runs.
		 */
		public String toString() {
			return caption + " (" + moduleRunDescriptor.getChain().size() + ")";
		}

		public boolean equals(Object o) {
			return this == o;
		}

		/**
		 * Orders by caption only; Arrays.sort on objects is stable, so runs with equal captions
		 * keep the order the data store returned.
		 */
		public int compareTo(ModuleRunWrapper other) {
			return caption.compareTo(other.caption);
		}
	}
	
	/**
	 * Returns a filter for the branch the user picks, or null after showing a message when the
	 * selection is not exactly one non-forecast run or has no module runs, or when the user
	 * cancels.
	 */
	public static ForecastTaskRunFilter createBranchFilter(ForecastTaskRun[] selection, FewsEnvironment environment, JComponent messageParent) {
		if (selection.length != 1) {
			JOptionPane.showMessageDialog(messageParent, Messages.get("BranchFilter.SelectOnlyOneForecast"));
			return null;
		}

		ForecastTaskRun forecastTaskRun = selection[0];
		// Only non-forecast runs (update-state runs, per the message) can seed a branch.
		if (forecastTaskRun.getTaskRunDescriptor().isForecast()) {
			JOptionPane.showMessageDialog(messageParent, Messages.get("BranchFilter.SelectUpdateStateRun"));
			return null;
		}

		// Asks the data store for the module runs that belong to the selected task run.
		ModuleRunDescriptor[] runs = environment.getDataStore().getRuns().getModuleRunDescriptors()
				.getTaskRunChildren(new TaskRunDescriptor[]{forecastTaskRun.getTaskRunDescriptor()});
		if (runs.length == 0) {
			JOptionPane.showMessageDialog(messageParent, Messages.get("BranchFilter.NoSimulatedDataWritten"));
			return null;
		}

		final ModuleRunWrapper[] moduleRunWrappers = new ModuleRunWrapper[runs.length];
		for (int i = 0; i < moduleRunWrappers.length; i++) {
			moduleRunWrappers[i] = new ModuleRunWrapper(runs[i]);
		}
		Arrays.sort(moduleRunWrappers);

		ModuleRunWrapper selectedModuleRun;
		// With up to four branches each one gets its own button; with five or more a drop-down
		// input dialog is used.
		if (runs.length < 5) {
			int selectedModuleRunIndex = JOptionPane.showOptionDialog(messageParent, null,
					Messages.get("BranchFilter.SelectBranch"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
					moduleRunWrappers, null);
			// showOptionDialog returns -1 when the dialog is closed without a choice, which is
			// treated as cancel; otherwise the index points into the sorted wrapper array.
			selectedModuleRun = selectedModuleRunIndex == -1 ? null : moduleRunWrappers[selectedModuleRunIndex];
		} else {
			// showInputDialog returns the chosen wrapper itself, or null on cancel.
			selectedModuleRun = (ModuleRunWrapper) JOptionPane.showInputDialog(messageParent, null,
					Messages.get("BranchFilter.SelectBranch"),
					JOptionPane.PLAIN_MESSAGE, null, moduleRunWrappers, null);
		}
		if (selectedModuleRun == null) {
			return null;
		}

		// The chain of the chosen module run defines the branch; its task run descriptors are what
		// the filter matches on.
		ModuleRunChain moduleRunChain = selectedModuleRun.moduleRunDescriptor.getChain();
		return new ForecastTaskRunFilter(moduleRunChain.toTaskRunDescriptors());
	}
}
