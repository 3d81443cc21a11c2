/*
 * Shows an information dialog with a skip-next-time check box unless a marker file exists, and
 * creates that marker in the user's .fews directory when the box is ticked. Either ~/.fews/<name>
 * or ~/<name> counts as the marker, so the dialog stays hidden once either file exists.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageDialog {

    private static final Logger log = LogManager.getLogger();

    private MessageDialog() {
    }

    public static void showMessageDialogWithSkipQuestion(Component parentComponent,
                                                         String message,
                                                         String title,
                                                         String skipFileName) {
        final File fewsPropertyFile = new File(new File(System.getProperty("user.home"), ".fews").getPath(), skipFileName);
        final File homeDirPropertyFile = new File(System.getProperty("user.home"), skipFileName);

        if (!fewsPropertyFile.exists() && !homeDirPropertyFile.exists()) {
            // The label comes from the gui package's message bundle, not from this package's
            // Messages.
            JCheckBox exitNextTime = new JCheckBox(nl.ixvodex.fews.gui.Messages.get("ExitDialog.SkipNextTime"));
            JOptionPane.showMessageDialog(parentComponent, new Object[]{message, exitNextTime}, title, JOptionPane.INFORMATION_MESSAGE);
            if (exitNextTime.isSelected()) {
                try {
                    // Creates only the .fews directory itself, so the home directory must already
                    // exist.
                    if (!fewsPropertyFile.getParentFile().exists()) {
                        fewsPropertyFile.getParentFile().mkdir();
                    }
                    fewsPropertyFile.createNewFile();
                } catch (IOException e) {
                    log.error("Error while trying to create preference file in user home directory %s", e);
                }
            }
        }
    }
}
