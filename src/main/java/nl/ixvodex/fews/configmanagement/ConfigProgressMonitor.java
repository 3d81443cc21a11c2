/*
 * Shows a modal, non-cancelable progress dialog while a Runnable runs through ConfigThreadTask.
 * The constructor registers the listener, shows the dialog and only then starts the task. The
 * listener copies the task's static maximum, progress and note into the dialog and closes it once
 * the task reports done.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.util.swing.ProgressMonitorPlus;

public class ConfigProgressMonitor {
    private static String statusMessage;
    private ProgressMonitorPlus mProgressMonitor;

    private ConfigThreadTask mTask;

    public ConfigProgressMonitor(final ConfigurationManagementGui parent, final String title, final String message,
                                 final Runnable runnable) {
        // taskListener is a field initializer, so it is already set here; registering it replaces
        // any listener left by an earlier monitor.
        ConfigThreadTask.setActionListener(taskListener);

        statusMessage = message;

        //Create a progress monitor
        mProgressMonitor = new ProgressMonitorPlus(parent, title,
                statusMessage, 0, ConfigThreadTask.getLengthOfTask());
        mProgressMonitor.setModal(true);
        mProgressMonitor.setOkButtonVisible(false);
        mProgressMonitor.setCancelable(false);
        mProgressMonitor.setFocusable(false);
        mProgressMonitor.show();

        // Create a task that performs the long running operation
        mTask = new ConfigThreadTask(runnable);
        mTask.go();
    }

    //The actionPerformed method in this class is called each time the ConfigThreadTask "fires".
    private ActionListener taskListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (mProgressMonitor == null) return;

            // A current value of 0 marks a restarted count, such as a new group beginning, so the
            // bar is reset first.
            if (ConfigThreadTask.getCurrent() == 0) mProgressMonitor.reset();

            if (mProgressMonitor.getMaximum() != ConfigThreadTask.getLengthOfTask()) {
                mProgressMonitor.setMaximum(ConfigThreadTask.getLengthOfTask());
            }

            mProgressMonitor.setProgress(ConfigThreadTask.getCurrent());
            mProgressMonitor.setNote(ConfigThreadTask.getMessage());
            // Notifications can arrive before mTask is assigned below, so the done check waits
            // until then.
            if (mTask == null) return;

            if (mTask.isDone()) {
                mProgressMonitor.close();
                mTask.stop();

            }
        }
    };
}
