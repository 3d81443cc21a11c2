/*
 * Shows a modal, non-cancelable progress dialog while a Runnable runs on a worker thread through
 * ConfigThreadTask. The listener registered on ConfigThreadTask's static state refreshes the
 * dialog's maximum, progress and note on each notification, and closes the dialog once the task
 * reports done.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.util.swing.ProgressMonitorPlus;

public class ConfigProgressMonitor {
    private final ProgressMonitorPlus mProgressMonitor;
    private final ConfigThreadTask mTask;

    public ConfigProgressMonitor(final ConfigurationManagementGui mUtils, final String title, final String note, final Runnable runnable) {
        // taskListener is already set here, because field initializers run before the constructor
        // body. Notifications that arrive before the dialog is assigned hit the null guard in the
        // listener.
        ConfigThreadTask.setActionListener(taskListener);
        mProgressMonitor = new ProgressMonitorPlus(mUtils, title, note, 0, ConfigThreadTask.getLengthOfTask());
        mProgressMonitor.setModal(true);
        mProgressMonitor.setOkButtonVisible(false);
        mProgressMonitor.setCancelable(false);
        mProgressMonitor.show();
        mTask = new ConfigThreadTask(runnable);
        mTask.go();
    }

    private ActionListener taskListener = new ActionListener() {
        public void actionPerformed(final ActionEvent evt) {
            if (mProgressMonitor == null) return;
            // A current value of 0 marks a new phase, so the dialog is reset before the new values
            // are shown.
            if (ConfigThreadTask.getCurrent() == 0) mProgressMonitor.reset();
            if (mProgressMonitor.getMaximum() != ConfigThreadTask.getLengthOfTask())
                mProgressMonitor.setMaximum(ConfigThreadTask.getLengthOfTask());
            mProgressMonitor.setProgress(ConfigThreadTask.getCurrent());
            String statMessage = ConfigThreadTask.getMessage();
            // For example, a message "Populating X" at step 3 of 10 shows as "Populating X 3 out
            // of 10".
            if (statMessage != null) statMessage += " " + ConfigThreadTask.getCurrent() + " out of " + ConfigThreadTask.getLengthOfTask();
            mProgressMonitor.setNote(statMessage);
            if (mTask == null) return; // prevent null-pointer exception
            // Done is set only through ConfigThreadTask.setDone, which also notifies this
            // listener, so the dialog closes on that call.
            if (mTask.isDone()) {
                mProgressMonitor.close();
                mTask.stop();
            }
        }
    };
}
