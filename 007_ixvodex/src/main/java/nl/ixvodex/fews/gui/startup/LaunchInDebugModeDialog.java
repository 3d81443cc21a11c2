/*
 * A modal dialog that lets the user choose clean-up actions before launching. The caller reads the
 * checkbox getters and isOkPressed once the dialog has closed. The launch button sets okPressed
 * and then disposes the dialog. The close button and the window's close action only dispose it, so
 * okPressed stays false. The log window button raises the root log level to DEBUG and opens a
 * separate maximized frame that shows log output.
 */
package nl.ixvodex.fews.gui.startup;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import nl.ixvodex.util.swing.JButtonPanel;

import org.apache.logging.log4j.Level;
import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings({"StringConcatenation"})
class LaunchInDebugModeDialog extends JDialog {

    // All four checkboxes start unchecked and are created even when not shown, so every getter
    // below returns a defined value.
    private final JCheckBox resetUserSettingsCheckBox;
    private final JCheckBox deleteRegionHomeCacheCheckBox;
    private final JCheckBox deleteAllDownloadedBaseBuilds;
    private final JCheckBox deleteAllDownloadedOCData;
    // Only the launch button sets this to true, and nothing resets it.
    private boolean okPressed = false;

    LaunchInDebugModeDialog(final JDialog owner, final String toRunCaption) throws Exception {
        // Modal, so setVisible(true) blocks the caller until one of the buttons calls dispose.
        super(owner, true);
        setIconImages(FewsIcons.FEWS_ICONS);
        setTitle("Launch FEWS in debug mode");

        setLayout(new VerticalLayout());

        resetUserSettingsCheckBox = new JCheckBox("Reset User Settings", false);
        deleteRegionHomeCacheCheckBox = new JCheckBox("Delete Region Home Cache Data", false);
        deleteAllDownloadedBaseBuilds = new JCheckBox("Delete All Downloaded Base Builds at this Desktop for " + SystemUtils.getUserDisplayName(), false);
        deleteAllDownloadedOCData = new JCheckBox("Delete All Downloaded OC Data at this Desktop for " + SystemUtils.getUserDisplayName(), false);

        final JPanel panel = new JPanel(new VerticalLayout());
        panel.setBorder(new TitledBorder("Clean up"));
        panel.add(resetUserSettingsCheckBox);
        panel.add(deleteRegionHomeCacheCheckBox);
        panel.add(deleteAllDownloadedBaseBuilds);
        // The OC data option is shown only when no client config file is found in the parent of
        // the boot bin directory. When it is hidden, its checkbox can never be ticked, so its
        // getter returns false.
        if (FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile()) == null) panel.add(deleteAllDownloadedOCData);
        add(panel);

        final JButtonPanel buttonPanel = new JButtonPanel(rootPane);

        buttonPanel.addButton(LaunchInDebugModeDialog::showDebugLogWindow, "Open Log Window");
        // The flag is set before dispose, so a caller resumed by the closing modal dialog already
        // sees true.
        final JButton launchButton = buttonPanel.addButton(x -> {
            okPressed = true;
            dispose();
        }, "Clean up and Start " + toRunCaption);
        buttonPanel.addCloseButton(x -> dispose());
        final URI url = new URI("https://docs.example/display/FEWSDOC/09+Launching+FEWS");
        buttonPanel.addHelpButton(x -> ExceptionUtils.logOnError(() -> Desktop.getDesktop().browse(url)));

        // Pressing Enter triggers the launch button rather than close or help.
        getRootPane().setDefaultButton(launchButton);
        add(buttonPanel);
    }

    // Static and independent of the dialog's state. Each click opens a new frame. The DEBUG root
    // level is global and is not restored when the frame is closed.
    private static void showDebugLogWindow(@SuppressWarnings({"UnusedParameters", "AssignmentOrMethodInvocationParameterFromCatchBlock"}) final ActionEvent ignoredActionEvent) {
        assert ignoredActionEvent != null;
        LogUtils.setRootLevel(Level.DEBUG);
        final JFrame logWindow = new JFrame("Log");
        logWindow.setIconImages(FewsIcons.FEWS_ICONS);
        logWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        logWindow.setLayout(new BorderLayout());
        // Log entries are timestamped in the machine's default time zone, with a fixed US locale.
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.US, null);
        final ExplorerLoggingPanel loggingPanel = new ExplorerLoggingPanel(dateFormat);
        logWindow.add(loggingPanel, "Center");
        logWindow.setExtendedState(Frame.MAXIMIZED_BOTH);
        logWindow.setVisible(true);
    }

    boolean isResetUserSettingsSelected() {
        return resetUserSettingsCheckBox.isSelected();
    }

    boolean isDeleteRegionHomeCacheSelected() {
        return deleteRegionHomeCacheCheckBox.isSelected();
    }

    // Returns false whenever the checkbox was not added to the panel, since it then stays
    // unchecked.
    boolean isDeleteAllDownloadedOCDataSelected() { return deleteAllDownloadedOCData.isSelected(); }

    boolean isDeleteAllDownloadedBaseBuildsSelected() { return deleteAllDownloadedBaseBuilds.isSelected(); }

    boolean isOkPressed() {
        return okPressed;
    }

}
