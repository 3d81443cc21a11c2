/*
 * Builds a modal dialog where the user picks clean-up actions before a launch, with extra buttons
 * to open a live debug log window and, on Windows, to edit a shortcut file. The caller shows the
 * dialog, which blocks until it is disposed, then reads the checkbox getters and isOkPressed to
 * decide what to clean and whether to start. The start button is the only path that sets
 * okPressed, so closing the dialog any other way leaves it false.
 */
package nl.ixvodex.fews.gui.startup;

import com.sun.jna.platform.win32.Shell32Util;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.Level;
import org.jdesktop.swingx.VerticalLayout;

class LaunchInDebugModeDialog extends JDialog {

    private final JCheckBox resetUserSettingsCheckBox;
    private final JCheckBox deleteRegionHomeCacheCheckBox;
    private final JCheckBox deleteAllDownloadedOCData;
    private final JCheckBox deleteAllDownloadedBaseBuilds;

    private boolean okPressed = false;


    LaunchInDebugModeDialog(JDialog owner, String launchName) throws Exception {

        // Passing true makes the dialog modal, so the caller's setVisible call returns only after
        // dispose and the getters then reflect the final choices.
        super(owner, true);

        setIconImages(FewsIcons.FEWS_ICONS);
        setTitle("Launch FEWS in debug mode");
        setLayout(new VerticalLayout());

        // clean up checkboxes
        resetUserSettingsCheckBox = new JCheckBox("Reset User Settings", false);
        deleteRegionHomeCacheCheckBox = new JCheckBox("Delete Region Home Cache Data", false);
        deleteAllDownloadedBaseBuilds = new JCheckBox("Delete All Downloaded Base Builds at this Desktop for " + SystemUtils.getUserDisplayName(), false);
        deleteAllDownloadedOCData = new JCheckBox("Delete All Downloaded OC Data at this Desktop for " + SystemUtils.getUserDisplayName(), false);

        // clean up panel
        JPanel cleanUpPanel = new JPanel(new VerticalLayout());
        cleanUpPanel.setBorder(new TitledBorder("Clean up"));
        cleanUpPanel.add(resetUserSettingsCheckBox);
        cleanUpPanel.add(deleteRegionHomeCacheCheckBox);
        cleanUpPanel.add(deleteAllDownloadedBaseBuilds);
        // The OC data checkbox is always constructed but only shown when no client config file is
        // found next to the boot bin directory; when hidden it keeps its initial false state.
        if (FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile()) == null)
            cleanUpPanel.add(deleteAllDownloadedOCData);
        add(cleanUpPanel);

        // button panel
        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addButton(LaunchInDebugModeDialog::showDebugLogWindow, "Open Log Window");
        // This button is also made the root pane's default button below, so pressing Enter starts
        // the launch.
        JButton startButton = buttonPanel.addButton(event -> {
            okPressed = true;
            dispose();
        }, "Clean up and Start " + launchName);
        if (SystemUtils.IS_MS_WINDOWS)
            buttonPanel.addButton(this::editShortcut, "Edit Shortcut", 'E');
        // Closing disposes without setting okPressed, which the caller treats as a cancel.
        buttonPanel.addCloseButton(event -> dispose());


        URI uri = new URI("https://publicwiki.deltares.nl/display/FEWSDOC/09+Launching+FEWS");
        // Any failure to open the browser is logged rather than thrown, so the dialog stays
        // usable.
        buttonPanel.addHelpButton(event -> ExceptionUtils.logOnError(()-> Desktop.getDesktop().browse(uri)));
 
        // add button panel
        getRootPane().setDefaultButton(startButton);
        add(buttonPanel);
    }

    private void editShortcut(ActionEvent event) {
        assert event != null;
        JFileChooser fileChooser = new JFileChooser();
        // 16 = CSIDL_DESKTOPDIRECTORY
        fileChooser.setCurrentDirectory(new File(Shell32Util.getFolderPath(16)));
        fileChooser.setDialogTitle("Open lnk file");
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new SimpleFileFilter("lnk"));
        // Cancelling the chooser leaves the shortcut untouched.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File file = fileChooser.getSelectedFile();
        if (file == null) return;
        WindowsShortcutEditorDialog dialog;
        try {
            // Reading the shortcut can throw; its message is then shown in a message box instead
            // of propagating out of the button handler.
            dialog = new WindowsShortcutEditorDialog(this, file);
            dialog.pack();
            WindowUtils.centerToOwner(dialog);
            dialog.setVisible(true);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(getParent(), e.getMessage());
        }
    }

    private static void showDebugLogWindow(ActionEvent event) {
        assert event != null;
        // Raising the root log level affects all logging in the process and is not reset when the
        // log window closes.
        LogUtils.setRootLevel(Level.DEBUG);
        JFrame frame = new JFrame("Log");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setIconImages(FewsIcons.FEWS_ICONS);
        frame.setLayout(new BorderLayout());
        // Timestamps use the local default time zone with a US locale, so the date digits don't
        // depend on the user's language settings.
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.US, null);
        ExplorerLoggingPanel loggingPanel = new ExplorerLoggingPanel(dateFormat);
        frame.add(loggingPanel, BorderLayout.CENTER);
        // The logging panel is disposed when the frame closes, so it doesn't keep receiving log
        // events after the window is gone.
        frame.addWindowListener(new WindowClosingAdapter(e -> loggingPanel.dispose()));
        frame.setExtendedState(Frame.MAXIMIZED_BOTH);
        frame.setVisible(true);
    }

    boolean isResetUserSettingsSelected() {
        return resetUserSettingsCheckBox.isSelected();
    }

    boolean isDeleteRegionHomeCacheSelected() {
        return deleteRegionHomeCacheCheckBox.isSelected();
    }

    /**
     * Returns false whenever the checkbox was hidden, because the user could never select it.
     */
    boolean isDeleteAllDownloadedOCDataSelected(){
        return deleteAllDownloadedOCData.isSelected();
    }

    boolean isDeleteAllDownloadedBaseBuildsSelected() {
        return deleteAllDownloadedBaseBuilds.isSelected();
    }

    /**
     * True only after the start button was pressed; closing the window or using the close button
     * leaves it false.
     */
    boolean isOkPressed() {
        return okPressed;
    }
}
