/*
 * Shows a confirmation dialog with a "skip next time" check box, and records that choice in the
 * user settings under the given skip id. Once the choice is recorded, later calls return OK_OPTION
 * at once without showing anything.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfirmDialog extends JOptionPane {
    private static final Logger log = LogManager.getLogger();

    public static int showConfirmDialogWithSkipQuestion(Component parentComponent, String message, String title, int optType, String skipID) {
        if (UserSettings.getBoolean("ConfirmDialog", skipID, false)) return  JOptionPane.OK_OPTION;
        final JCheckBox checkBox = MnemonicUtils.createCheckBox(nl.ixvodex.fews.gui.Messages.get("ExitDialog.SkipNextTime"));
        final int n = JOptionPane.showConfirmDialog(parentComponent, new Object[]{message, checkBox}, title, optType);
        // The choice is stored whatever button was pressed, so a dialog answered with Cancel is
        // still skipped on later calls.
        if (checkBox.isSelected()) UserSettings.setBoolean("ConfirmDialog", skipID, true);
        return n;
    }
}
