/*
 * Shows a dialog before starting the program in debug mode, where the user ticks clean-up actions
 * and then starts, opens a live log window or, on Windows, edits a desktop shortcut. The dialog
 * performs no clean-up itself: once it closes, the caller reads the checkbox getters and
 * isOkPressed to decide what to do. The start button sets the flag and disposes, while Close only
 * disposes. The shortcut button hands a chosen .lnk file to WindowsShortcutEditorDialog.
 */
package nl.ixvodex.fews.gui.startup;

import com.sun.jna.platform.win32.Shell32Util;

import java.awt.BorderLayout;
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
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.jdesktop.swingx.VerticalLayout;

class LaunchInDebugModeDialog extends JDisposableDialog {

	private final JCheckBox resetUserSettingsCheckBox;
	private final JCheckBox deleteRegionHomeCacheCheckBox;
	private final JCheckBox deleteAllDownloadedBaseBuilds;
	private final JCheckBox deleteAllDownloadedOCData;
	/**
	 * Set only by the start button's handler, so closing the dialog any other way leaves it false
	 * and callers can treat false as a cancel.
	 */
	private boolean okPressed = false;

	LaunchInDebugModeDialog(JDialog parent, final String programName) throws Exception {
		super(parent, true);
		setIconImages(FewsIcons.getFewsIcons());
		setTitle("Launch FEWS in debug mode");
		setLayout(new VerticalLayout());

		resetUserSettingsCheckBox = new JCheckBox("Reset User Settings", false);
		deleteRegionHomeCacheCheckBox = new JCheckBox("Delete Region Home Cache Data", false);
		deleteAllDownloadedBaseBuilds = new JCheckBox("Delete All Downloaded Base Builds at this Desktop for " + SystemUtils.getUserDisplayName(), false);
		deleteAllDownloadedOCData = new JCheckBox("Delete All Downloaded OC Data at this Desktop for " + SystemUtils.getUserDisplayName(), false);
		JPanel cleanUpPanel = new JPanel(new VerticalLayout());
		cleanUpPanel.setBorder(new TitledBorder("Clean up"));
		cleanUpPanel.add(resetUserSettingsCheckBox);
		cleanUpPanel.add(deleteRegionHomeCacheCheckBox);
		cleanUpPanel.add(deleteAllDownloadedBaseBuilds);
		// A client config file found in the parent of the boot bin directory marks an OC client.
		// For such a client the OC data checkbox is never added, so it stays unticked and
		// isDeleteAllDownloadedOCDataSelected returns false.
		final boolean isOCClient = FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile()) != null;
		if (!isOCClient) {
			cleanUpPanel.add(deleteAllDownloadedOCData);
		}

		add(cleanUpPanel);

		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addButton(LaunchInDebugModeDialog::showDebugLogWindow, "Open Log Window");
		final JButton okButton = buttonPanel.addButton(e -> {
			okPressed = true;
			dispose();
		}, "Clean up and Start " + programName);
		// Shortcut editing relies on Windows shell calls and .lnk files, so the button exists only
		// on Windows.
		if (SystemUtils.IS_MS_WINDOWS) {
			buttonPanel.addButton(this::editShortcut, "&Edit Shortcut");
		}
		buttonPanel.addCloseButton(e -> dispose());

		final URI uri = new URI("https://publicwiki.deltares.nl/display/FEWSDOC/09+Launching+FEWS");
		buttonPanel.addHelpButton(e1 -> SwingUtils.browse(uri));

		// Pressing Enter triggers the start button, which records okPressed and closes the dialog.
		getRootPane().setDefaultButton(okButton);

		add(buttonPanel);
	}

	private void editShortcut(ActionEvent e) {
		assert e != null;
		JFileChooser fileChooser = new FastFileChooser();
		// CSIDL 16: the user's desktop directory
		fileChooser.setCurrentDirectory(new File(Shell32Util.getFolderPath(16)));
		fileChooser.setDialogTitle("Open lnk file");
		// With the accept-all filter removed, only .lnk files are listed.
		fileChooser.setAcceptAllFileFilterUsed(false);
		SimpleFileFilter fileFilter = new SimpleFileFilter("lnk");
		fileChooser.setFileFilter(fileFilter);
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		try {
			WindowsShortcutEditorDialog dialog = new WindowsShortcutEditorDialog(this, file);
			dialog.pack();
			WindowUtils.centerToOwner(dialog);
			dialog.setVisible(true);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(getParent(), ex.getMessage());
		}
	}

	private static void showDebugLogWindow(ActionEvent e) {
		assert e != null;
		// The root log level is raised to DEBUG for the whole process, not just this window, and
		// it stays raised after the window is closed.
		LogUtils.setRootLevel(Level.DEBUG);

		// A separate frame with no owner, so it stays open independently of this dialog.
		JFrame frame = new JFrame("Log");
		frame.setIconImages(FewsIcons.getFewsIcons());

		frame.setLayout(new BorderLayout());
		// Timestamps in the log panel use a fixed US-locale pattern in the default time zone.
		FastDateFormat logDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.US, null);
		logDateFormat.getCalendar().setOnlyAllowCallsFromDispatchThread(true);
		frame.add(new ExplorerLoggingPanel(logDateFormat), BorderLayout.CENTER);
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setVisible(true);
	}

	boolean isResetUserSettingsSelected() {
		return resetUserSettingsCheckBox.isSelected();
	}

	boolean isDeleteRegionHomeCacheSelected() {
		return deleteRegionHomeCacheCheckBox.isSelected();
	}

	boolean isDeleteAllDownloadedOCDataSelected() {
		return deleteAllDownloadedOCData.isSelected();
	}

	boolean isDeleteAllDownloadedBaseBuildsSelected() {
		return deleteAllDownloadedBaseBuilds.isSelected();
	}

	boolean isOkPressed() {
		return okPressed;
	}
}
