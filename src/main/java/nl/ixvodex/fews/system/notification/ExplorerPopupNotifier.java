package nl.ixvodex.fews.system.notification;

import nl.ixvodex.fews.gui.explorer.PopupFrame;

/**
 * Displays a popup window with a message when notified.
 */
public class ExplorerPopupNotifier implements NotificationListener {

    /**
     * Failed completions and terminations show an error popup; every other event shows an
     * information popup.
     */
    public void notify(NotificationEvent ne) {
        boolean isFailed = ne instanceof TaskRunCompletedNotificationEvent && ((TaskRunCompletedNotificationEvent) ne).getTaskRunDescriptor().getStatus().isFailed();
        boolean isTerminated = ne instanceof TaskRunTerminatedNotificationEvent;
        // 2: error popup, 1: information popup
        int messageType = (isFailed || isTerminated) ? 2 : 1;

        PopupFrame.popup(ne.getMessage(), messageType);
    }
}
