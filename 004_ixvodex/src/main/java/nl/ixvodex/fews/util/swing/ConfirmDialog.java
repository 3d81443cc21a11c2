/*
 * Shows a yes/no style confirmation that the user can turn off for later calls, keyed by a setting
 * name under the "ConfirmDialog" section of the user settings. Once that setting is true, or while
 * the application is exiting, callers get OK_OPTION without any dialog appearing.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmDialog extends JOptionPane {

    private static final Logger log = LogManager.getLogger();

    /**
     * Stays null until the first getLanguage call loads it.
     */
    private static Messages messages = null;

    private static void initLanguage() {
        messages = Messages.initLanguage(ConfirmDialog.class.getPackage().getName(), "messages");
    }

    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    public static int showConfirmDialogWithSkipQuestion(Component parent, String message, String title, int type,
                                                        String skipSettingName) {
        // when exiting shows no dialog
        if (SystemUtils.isExiting()) {
            return JOptionPane.OK_OPTION;
        }

        // get setting status
        if (UserSettings.getBoolean("ConfirmDialog", skipSettingName, false)) {
            return JOptionPane.OK_OPTION;
        }

        // create dialog
        messages = getLanguage();
        JCheckBox checkbox = new JCheckBox(Messages.getGlobal().getString("ExitDialog.SkipNextTime"));
        // The array makes the pane stack the message above the checkbox; the result is the pressed
        // option, or CLOSED_OPTION if the window is closed.
        int result = JOptionPane.showConfirmDialog(parent, new Object[]{message, checkbox}, title, type);

        // store setting
        if (checkbox.isSelected()) {
            // This is saved whatever button was pressed, so a later call returns OK_OPTION even if
            // this one was cancelled.
            UserSettings.setBoolean("ConfirmDialog", skipSettingName, true);
        }

        return result;
    }

}
