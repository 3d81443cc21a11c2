/*
 * Shows a modal, cancelable progress dialog while the display groups tree reads time series
 * information. handleTimeOfValidityProgress starts a background thread that, once a second, copies
 * the tree panel's progress count into the dialog. The thread closes the dialog when that count
 * becomes null, on cancel or when interrupted. The caller shows the dialog and reports whether it
 * was canceled.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

public final class TimeOfValidityUtils {

	private TimeOfValidityUtils() {
		// utility class, disabled noarg constructor
	}

	public static ProgressMonitorPlus createTimeOfValidityProgressBar() {
		final String progressTitle = Messages.get("TimeSeriesDialog.LoadingTimeOfValidityDataTitle");
		final String progressMessage = Messages.get("TimeSeriesDialog.LoadingTimeOfValidityDataMessage");
		final ProgressMonitorPlus progressBar = new ProgressMonitorPlus(WindowUtils.findTopWindow(), progressTitle);
		progressBar.setModal(true);
		progressBar.setBlock(true);
		progressBar.setNote(progressMessage);
		progressBar.setIndeterminate(true);
		progressBar.setOkButtonVisible(false);
		progressBar.setCancelable(true);
		progressBar.setFocusable(false);
		return progressBar;
	}

	public static boolean handleTimeOfValidityProgress(final DisplayGroupsTreePanel displayGroupsTreePanel) {
		final ProgressMonitorPlus progressBar = createTimeOfValidityProgressBar();
		// The range runs from 0 to the tree's node count, which the polled progress values are
		// measured against.
		progressBar.setMaximum(displayGroupsTreePanel.getNumberOfNodes());
		progressBar.setMinimum(0);

		final Thread progressThread = ThreadUtils.newThread(() ->
				timeOfValidityProgressThread(progressBar, displayGroupsTreePanel), "_TimeOfValidityProgress");
		progressThread.start();
		progressBar.show();

		if (progressBar.isCanceled()) {
			return false;
		}
		return true;
	}

	public static void timeOfValidityProgressThread(final ProgressMonitorPlus progress, final DisplayGroupsTreePanel displayGroupsTreePanel) {
		try {
			while (!progress.isCanceled()) {
				try {
					ThreadUtils.sleep(1000);

					final Integer progressTreeNodes = displayGroupsTreePanel.getReadTimeSeriesInfosProgress();
					// A null progress value ends the loop, and the finally block closes the
					// dialog.
					if (progressTreeNodes == null) {
						break;
					}
					progress.setProgress(progressTreeNodes);
				} catch (Interruption e) {
					// Restores the interrupt flag so the interruption stays visible to whoever
					// owns this thread.
					Thread.currentThread().interrupt();
					progress.close();
					return;
				}
			}
		} finally {
			progress.close();
		}
	}

}
