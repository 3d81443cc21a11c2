/*
 * Downloads component log snapshots from the system database and shows each one as text in a
 * non-modal info dialog. The task-run entry point finds the forecasting shell descriptors of a
 * task run that belong to its master controller. It asks every shell that is not down for a
 * snapshot, then starts one download per shell. Each download shows a modal, cancelable progress
 * monitor and works on its own thread. That thread requests a fresh snapshot, polls until it
 * exists, unzips it into a PlainDocument and passes the result to the event thread. Failures are
 * logged and shown in an error message box.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShowLogFileUtils {
	private static final Logger log = LogManager.getLogger();

	private ShowLogFileUtils() {
	}

	public static void showLogFile(JComponent component, ExtendedDataSource dataSource, String name, String title, String logTaskRunId, boolean isDown, long dispatchTime) {
		ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.getContainingWindow(component), "Download log file");
		monitor.setModal(true);
		monitor.setIndeterminate(true);
		monitor.setOkButtonVisible(false);
		monitor.setFocusable(false);
		monitor.setCancelable(true);
		monitor.setMillisToDecideToPopup(0);
		monitor.show();

		ThreadUtils.newThread(() -> {
			try {
				// Request a fresh snapshot unless the shell is down, and wait until it has been made
				ComponentLogSnapshotsTable logSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
				// A row id of -1 means there is no snapshot row for this id. In that case, or when
				// the shell is down, no fresh snapshot is requested and whatever is stored is
				// read.
				long rowId = logSnapshotsTable.getGlobalRowId(logTaskRunId);
				if (rowId != -1 && !isDown) {
					logSnapshotsTable.requestSnapshot(logTaskRunId);
					// Polls every 100 ms until the request flag clears. Cancelling only works
					// here: it returns without showing anything, and the finally block still
					// closes the monitor.
					while (logSnapshotsTable.isSnapshotRequested(rowId)) {
						if (monitor.isCanceled()) {
							return;
						}
						ThreadUtils.sleep(100);
					}
				}

				//Retrieve snapshot
				PlainDocument document = new PlainDocument();
				// A read returns at most 8000 chars, so a large log is appended in several chunks.
				char[] buffer = new char[8000];
				logSnapshotsTable.consumeSnapshot(rowId, snapshotInputStream -> {
					// With no stream the document stays empty, and showLogDialog then reports that
					// no log file is available.
					if (snapshotInputStream == null) {
						return;
					}

					try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(snapshotInputStream))) {
						// Only the first zip entry is read; further entries are ignored.
						zipInputStream.getNextEntry();
						try (InputStreamReader inputStreamReader = new InputStreamReader(zipInputStream)) {
							int offset = 0;
							// The offset grows by each read, so every chunk is appended. For
							// example, reads of 8000 and then 500 chars are inserted at 0 and then
							// at 8000.
							for (int read; (read = inputStreamReader.read(buffer)) != -1; offset += read) {
								document.insertString(offset, new String(buffer, 0, read), null);
							}
						}
					}
				});
				// The dialog is built on the event thread because Swing components must not be
				// touched from this worker thread.
				EventQueue.invokeLater(() -> showLogDialog(component, name, title, document, dispatchTime));
			} catch (Exception e) {
				log.error(e);
				EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(component, String.format("Failed to download log file for %s: %s", name, e.getMessage()), "Download log file", JOptionPane.ERROR_MESSAGE));
			} finally {
				monitor.close();
			}
		}, "download log").start();
	}

	/**
	 * Runs on the event thread. The cast requires the component to sit inside a JFrame. The dialog
	 * first shows "Loading..." and gets the document only in a later event, after it has been
	 * shown.
	 */
	private static void showLogDialog(JComponent component, String name, String title, Document document, long dispatchTime) {
		if (document == null || document.getLength() == 0) {
			JOptionPane.showMessageDialog(component, String.format("No log file available for %s", name));
		} else {
			EventQueue.invokeLater(() -> {
				FewsInfoDialog logDialog = new FewsInfoDialog((JFrame) WindowUtils.getContainingWindow(component), title, false);
				logDialog.setInfoText("Loading...");
				logDialog.setInfoLabel(name);
				logDialog.showDialog(true, true, true);
				EventQueue.invokeLater(() -> logDialog.setInfoDocument(document, dispatchTime));
			});
		}
	}

	/**
	 * The first loop requests snapshots from every running shell before any download starts. The
	 * second loop opens one download and one dialog per shell, using the log file name as title.
	 * Each per-shell call requests a snapshot once more for shells that are not down.
	 */
	public static void showLogFile(JComponent component, TaskRunDescriptor taskRun, FssDescriptors[] fssDescriptors, ExtendedDataSource systemDataSource) {
		FssDescriptor[] currentDescriptors = getFssDescriptors(fssDescriptors, taskRun);

		FssStatusTable fssStatusTable = new FssStatusTable(systemDataSource);
		ComponentLogSnapshotsTable logSnapshotsTable = new ComponentLogSnapshotsTable(systemDataSource);
		for (FssDescriptor descriptor : currentDescriptors) {
			FssStatus fssStatus = ExceptionUtils.uncheck(() -> fssStatusTable.getStatus(descriptor));
			if (!fssStatus.isDown()) {
				ExceptionUtils.uncheck(() -> logSnapshotsTable.requestSnapshot(descriptor.getLogTaskRunId()));
			}
		}
		for (FssDescriptor descriptor : currentDescriptors) {
			FssStatus fssStatus = ExceptionUtils.uncheck(() -> fssStatusTable.getStatus(descriptor));
			showLogFile(component, systemDataSource, descriptor.toString(), descriptor.getLogFile(), descriptor.getLogTaskRunId(), fssStatus.isDown(), taskRun.getDispatchTime());
		}
	}

	/**
	 * Looks up every shell id in every descriptor table and keeps only descriptors whose group's
	 * master controller id equals the task run's. A shell found in several tables is added once
	 * for each of those tables.
	 */
	private static FssDescriptor[] getFssDescriptors(FssDescriptors[] fssTablesArray, TaskRunDescriptor taskRunDescriptor) {
		ArrayBuilder<FssDescriptor> arrayBuilder = FssDescriptor.clasz.newArrayBuilder();
		long[] fssIds = getFssIds(taskRunDescriptor);
		for (FssDescriptors fssTables : fssTablesArray) {
			for (long fssId : fssIds) {
				FssDescriptor fssDescriptor = fssTables.getById(fssId);
				if (fssDescriptor != null) {
					if (fssDescriptor.getGroup().getMc().getId().equals(taskRunDescriptor.getMasterControllerId()))
						arrayBuilder.add(fssDescriptor);
				}
			}
		}
		return arrayBuilder.build();
	}

	/**
	 * A run without partitions uses the shell id at index -1. A partitioned run reads indices 1 to
	 * partitionCount and removes duplicates through a LongSet. Null or unparsable ids are skipped,
	 * so partition ids "7", "7" and "x" give [7].
	 */
	private static long[] getFssIds(TaskRunDescriptor taskRunDescriptor) {
		// only single execution
		if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
			String v = taskRunDescriptor.getForecastingShellId(-1);
			if (v == null)
				return Clasz.longs.emptyArray();
			long l = TextUtils.tryParseLong(v, -1);
			if (l == -1)
				return Clasz.longs.emptyArray();
			return (new long[]{l});
		}

		LongSet set = new LongSet();
		short partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
		for (int i = 1; i <= partitionCount; i++) {
			String v = taskRunDescriptor.getForecastingShellId(i);
			if (v != null) {
				long id = TextUtils.tryParseLong(v, -1);
				if (id != -1)
					set.add(id);
			}
		}
		return set.toArray();
	}

}
