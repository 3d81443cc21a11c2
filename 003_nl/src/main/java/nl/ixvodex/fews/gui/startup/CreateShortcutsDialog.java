/*
 * Dialog that collects the source for shortcuts (a Config Manager database URL, an Operator Client
 * database URL or a path to a clientConfig.xml) and where they should be placed (desktop, start
 * menu, region home). The three source radio buttons share one group, and editing or focusing a
 * text field selects that field's button. The constructor reads the remembered choices from
 * createShortcuts.ini in the user's .fews directory, and dispose writes them back. Create
 * Shortcuts validates the input and then runs the createShortcutsListener set by the caller on a
 * worker thread, behind a cancellable progress monitor. Debug confirms a LaunchInDebugModeDialog
 * and hands it to launchListener, and callers read the choices back through the getters.
 */
package nl.ixvodex.fews.gui.startup;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.DocumentChangedAdapter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class CreateShortcutsDialog extends JDisposableDialog {
	private final static Logger log = LogManager.getLogger();
	private JTextField clientConfigFileTextField;
	private JRadioButton clientConfigFileRadioButton;
	private JRadioButton cmUrlRadioButton;
	private JRadioButton ocUrlRadioButton;
	private JTextField cmUrlTextField;
	private JTextField ocUrlTextField;
	private JCheckBox desktopCheckBox;
	private JCheckBox startMenuCheckBox;
	private JCheckBox regionHomeCheckBox;
	/**
	 * Holds the remembered choices, all in the "shortcuts" section. loadIni reads it and saveIni
	 * writes it.
	 */
	private final IniFile iniFile;
	/**
	 * Starts as Runnable.none() until setCreateShortcutsListener replaces it. The dialog does not
	 * create shortcuts itself; it only runs this action.
	 */
	private nl.ixvodex.util.function.Runnable<Exception> createShortcutsListener = nl.ixvodex.util.function.Runnable.none();
	/**
	 * Receives the confirmed LaunchInDebugModeDialog on a worker thread. setLaunchListener
	 * replaces it.
	 */
	private Consumer<LaunchInDebugModeDialog, Exception> launchListener = Consumer.none();

	public CreateShortcutsDialog() throws Exception {
		super((Dialog) null);
		final File fewsDir = new File(System.getProperty("user.home"), ".fews");
		// The directory is created up front so the ini file inside it can be saved when the dialog
		// is disposed.
		FileUtils.ensureDirExists(fewsDir);
		iniFile = new IniFile(new File(fewsDir, "createShortcuts.ini"));
		setIconImages(FewsIcons.getFewsIcons());
		setTitle("Delft-FEWS Shortcuts");
		setLayout(new VerticalLayout());
		// Order matters: addAtPanel adds a listener to clientConfigFileRadioButton, which this
		// call creates, so swapping the two calls would use a null field.
		addUrlOrPathPanel();
		addAtPanel();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		final JButtonPanel closePanel = new JButtonPanel(getRootPane());
		final JButton ok = closePanel.addButton(e -> {
			// Each failed check shows its own message and stops here, so createShortCuts only runs
			// on input that passed validation.
			if (!validateInput()) return;
			createShortCuts();
		}, "Create Shortcuts");
		closePanel.addCloseButton(e -> dispose());
		final URI helpUri = new URI("https://help.example/x/ToYsC");
		closePanel.addHelpButton(e -> SwingUtils.browse(helpUri));
		closePanel.addButton(e -> {
			// A user cancel anywhere in the debug flow is dropped silently. Any other error is
			// shown as a message.
			try {
				showLaunchDialog();
			} catch (CanceledByUserInterruption | SQLLoginCanceledByUserException ignored) {
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}, "&Debug...");
		getRootPane().setDefaultButton(ok);
		add(closePanel);
		// Runs last because it fills the fields and buttons built above, and their listeners fire
		// while it does so.
		loadIni();
	}

	private void showLaunchDialog() throws Exception {
		// The launch dialog is given the current source type. The flow stops if that dialog is not
		// confirmed or the input fails validation; otherwise launchListener runs on a new thread.
		LaunchInDebugModeDialog regionSelectionDialog = new LaunchInDebugModeDialog(this, selectedType());
		regionSelectionDialog.pack();
		WindowUtils.centerToOwner(regionSelectionDialog);
		regionSelectionDialog.setVisible(true);
		if (!regionSelectionDialog.isOkPressed()) return;
		if (!validateInput()) return;
		final Thread m = ThreadUtils.newThread("_CreateShortcutsDialog", () -> {
			try {
				launchListener.accept(regionSelectionDialog);
			} catch (CanceledByUserInterruption | SQLLoginCanceledByUserException ignored) {
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		});
		m.start();
	}

	private String selectedType() {
		// A button counts only while it is both visible and selected. The client config option and
		// every other case give "SA/OC".
		if (cmUrlRadioButton.isVisible() && cmUrlRadioButton.isSelected()) {
			return "CM";
		} else if (ocUrlRadioButton.isVisible() && ocUrlRadioButton.isSelected()) {
			return "OC";
		} else {
			return "SA/OC";
		}
	}

	/**
	 * The action set here is run on a worker thread, not on the event thread.
	 */
	public void setCreateShortcutsListener(final nl.ixvodex.util.function.Runnable<Exception> createShortcutsListener) {
		this.createShortcutsListener = createShortcutsListener;
	}

	public void setLaunchListener(final Consumer<LaunchInDebugModeDialog, Exception> launchListener) {
		this.launchListener = launchListener;
	}

	public void createShortCuts() {
		// The monitor appears at once (popup delay 0) and cannot be focused. The worker runs the
		// listener, and a second watcher thread stops the worker if the user cancels.
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.getContainingWindow(this),
				"Create Short Cuts");
		progressMonitor.setModal(true);
		progressMonitor.setIndeterminate(true);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setFocusable(false);
		progressMonitor.setCancelable(true);
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.show();
		final Thread createShortCutsThread = ThreadUtils.newThread("_CreateShortcutsDialog", () -> {
			try {
				createShortcutsListener.run();
				// Closed before the success message so the monitor does not cover it. The finally
				// block closes it again on the failure paths.
				progressMonitor.close();
				JOptionPane.showMessageDialog(this, "Shortcuts are successfully created");
			} catch (final Interruption ignored) {
			} catch (Exception ex) {
				// After a cancel the watcher stops this thread, so an exception at that point is
				// expected and is not reported.
				if (progressMonitor.isCanceled()) return;
				JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(ex));
				log.error(ex);
			} finally {
				progressMonitor.close();
				// Focus returns to this dialog after every outcome.
				requestFocus();
			}
		});
		createShortCutsThread.start();
		// Polls every 100 ms until the monitor closes or is cancelled. A normal close ends the
		// watcher; a cancel shows "Stopping", stops the worker thread and closes the monitor.
		ThreadUtils.newThread(() -> {
			while (progressMonitor.isVisible() && !progressMonitor.isCanceled()) {
				ThreadUtils.sleep(100);
			}
			if (!progressMonitor.isCanceled()) return;
			progressMonitor.setNote("Stopping");
			ThreadUtils.stop(createShortCutsThread);
			progressMonitor.close();
		}, "canceledMonitor").start();
	}

	@Override
	public void setVisible(final boolean visible) {
		// The first pack gives the natural height. The minimum width is then fixed at 1000 with
		// that height, and resizing is allowed only when SystemUtils.isWsl is true.
		pack();
		// Read before the dialog is shown; it decides whether the path field gets focus
		// afterwards.
		final boolean clientConfigFileSelected = clientConfigFileRadioButton.isSelected();
		setMinimumSize(new Dimension(1000, getHeight()));
		setResizable(SystemUtils.isWsl());
		WindowUtils.centerToScreen(this);
		super.setVisible(visible);
		pack();
		if (clientConfigFileSelected) {
			EventQueue.invokeLater(() -> clientConfigFileTextField.requestFocus());
		}
		// A deferred pack resizes the dialog again once pending events, such as the focus request,
		// have run.
		EventQueue.invokeLater(this::pack);
	}

	@Override
	public void dispose() {
		// Runs on every dispose, including the Close button and the window close box, because the
		// close operation is DISPOSE_ON_CLOSE.
		saveIni();
		super.dispose();
	}

	private void loadIni() {
		// A client config found by FewsUtils.getClientConfigFile for the parent of the boot bin
		// directory takes precedence: it fills the path field, and the stored cm_url and oc_url
		// are not loaded.
		final File clientConfig = FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile());
		if (clientConfig != null) {
			regionHomeCheckBox.setSelected(true);
			clientConfigFileTextField.setText(clientConfig.getPath());
		} else {
			cmUrlTextField.setText(iniFile.getString("shortcuts", "cm_url", ""));
			ocUrlTextField.setText(iniFile.getString("shortcuts", "oc_url", ""));
		}
		// A missing entry defaults to "true", so all three boxes start ticked on a first run.
		desktopCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "desktop", "true")));
		startMenuCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "startMenu", "true")));
		regionHomeCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "regionHome", "true")));
		// The stored regionDir is only a fallback, used when no client config was found above.
		if (clientConfigFileTextField.getText().isEmpty()) {
			clientConfigFileTextField.setText(iniFile.getString("shortcuts", "regionDir", ""));
		}
		// The selection is set after the text fields because filling a field selects its button
		// through the document listener. clientConfigFileSelected wins, then cmUrlSelected; with
		// neither stored, the OC button is chosen. Both URL choices disable region home.
		final boolean cmUrlSelected = "true".equals(iniFile.getString("shortcuts", "cmUrlSelected", "false"));
		if ("true".equals(iniFile.getString("shortcuts", "clientConfigFileSelected", "false")))
			clientConfigFileRadioButton.setSelected(true);
		else if (cmUrlSelected) {
			cmUrlRadioButton.setSelected(true);
			regionHomeCheckBox.setEnabled(false);
		} else {
			ocUrlRadioButton.setSelected(true);
			regionHomeCheckBox.setEnabled(false);
		}
	}

	private void saveIni() {
		iniFile.setValue("shortcuts", "cmUrlSelected", Boolean.toString(cmUrlRadioButton.isSelected()));
		iniFile.setValue("shortcuts", "ocUrlSelected", Boolean.toString(ocUrlRadioButton.isSelected()));
		iniFile.setValue("shortcuts", "clientConfigFileSelected", Boolean.toString(clientConfigFileRadioButton.isSelected()));
		// A URL is stored only when SqlUtils.parse finds no user and password in it. A URL with
		// embedded credentials is saved as an empty string.
		final UserPassword userPassword = SqlUtils.parse(cmUrlTextField.getText()).getUserPassword();
		iniFile.setValue("shortcuts", "cm_url", userPassword == UserPassword.NONE ? cmUrlTextField.getText() : "");
		iniFile.setValue("shortcuts", "oc_url",
						SqlUtils.parse(ocUrlTextField.getText()).getUserPassword() == UserPassword.NONE ? ocUrlTextField.getText() : "");
		iniFile.setValue("shortcuts", "regionDir", clientConfigFileTextField.getText());
		iniFile.setValue("shortcuts", "desktop", Boolean.toString(desktopCheckBox.isSelected()));
		iniFile.setValue("shortcuts", "startMenu", Boolean.toString(startMenuCheckBox.isSelected()));
		iniFile.setValue("shortcuts", "regionHome", Boolean.toString(regionHomeCheckBox.isSelected()));
		iniFile.saveFile();
	}

	private boolean validateInput() {
		if (clientConfigFileRadioButton.isSelected()) { // SA/OC
			final File file;
			try {
				// Tags delimited by '%' are expanded through TextUtils.ENV_TRANSLATOR before the
				// path is checked. A malformed tag is reported the same way as a missing file.
				file = new File(TextUtils.replaceTags(clientConfigFileTextField.getText(), '%', '%', TextUtils.ENV_TRANSLATOR));
			} catch (final ParseException ignored) {
				JOptionPane.showMessageDialog(this, "Specified client config file does not exist", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!file.exists()) {
				JOptionPane.showMessageDialog(this, "Specified client config file does not exist", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The check ignores case, so a name such as myClientConfig.xml passes.
			if (!TextUtils.endsWithIgnoreCase(file.getName(), "clientConfig.xml")) {
				JOptionPane.showMessageDialog(this, "Client config file name should match *clientConfig.xml", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!FewsUtils.isClientConfigFile(file)) {
				JOptionPane.showMessageDialog(this, "Not a valid client config file", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// An explicit OC client config must define at least one database URL; otherwise the
			// user is pointed to the OC URL option. Any parse error counts as an invalid file.
			try {
				final boolean isExplicitOcClientConfigFile = XmlUtils.parse(file,
						DataSourceCastorUtils::isExplicitOCClientConfigFile);
				if (isExplicitOcClientConfigFile) {
					final UrlUserPassword[] urls = XmlUtils.parse(file,
							r -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(r,
									FileUtils.toConfigFile(file)));
					if (urls.length == 0) {
						JOptionPane.showMessageDialog(this, "Use the 'Database connection URL to Operator client' " +
								"when the connection is not defined in the OC clientConfig.xml", "Error",
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Not a valid client config file " + e.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try {
				// Write access is probed by creating and then deleting a temporary file in the
				// config's directory.
				FileUtils.delete(File.createTempFile("tst", "tst", file.getParentFile()));
			} catch (final IOException ignored) {
				JOptionPane.showMessageDialog(this, "You don't have write access in " + file.getParentFile(),
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return validateShortcutDestination();
		} else if (cmUrlRadioButton.isSelected()) {
			// For the URL options only emptiness is checked. The URL text itself is not parsed
			// here.
			if (cmUrlTextField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, "CM url selected while not filled in", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else if (ocUrlRadioButton.isSelected()) {
			if (ocUrlTextField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, "OC url selected while not filled in", "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return validateShortcutDestination();
	}

	private boolean validateShortcutDestination() {
		// Region home counts only while the box is enabled, which is only with the client config
		// option. With a URL option, desktop or start menu must be ticked; a hidden start menu box
		// still counts if it is selected.
		if (regionHomeCheckBox.isEnabled() && regionHomeCheckBox.isSelected()) return true;
		if (desktopCheckBox.isSelected()) return true;
		if (startMenuCheckBox.isSelected()) return true;
		JOptionPane.showMessageDialog(this, "Please select the shortcut destination", "Error",
				JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	public String getCmUrl() {
		// Null unless the CM option is selected. The text is passed through expandUrl.
		if (!cmUrlRadioButton.isSelected()) return null;
		return expandUrl(cmUrlTextField.getText());
	}

	public String getOcUrl() {
		// Null unless the OC option is selected. The text is passed through expandUrl.
		if (!ocUrlRadioButton.isSelected()) return null;
		return expandUrl(ocUrlTextField.getText());
	}

	private static String expandUrl(final String url) {
		Arguments.require.notNull(url);
		final String key = TextUtils.leftFrom(url, '=');
		final String value = TextUtils.rightFrom(url, '=');
		if (key == null) return FewsSqlUtils.decryptUrl(url);
		if (value == null) return FewsSqlUtils.decryptUrl(url);
		final String decryptedValue = FewsSqlUtils.decryptUrl(value);
		switch (key) {
			case "oracle.url":
				return (decryptedValue.contains("@")) ? "jdbc:oracle:thin:" + decryptedValue : "jdbc:oracle:thin:@" +
						decryptedValue;
			case "postgresql.url":
				return "jdbc:postgresql://" + decryptedValue;
			case "sqlserver.url":
				return "jdbc:sqlserver://" + decryptedValue;
			case "proxy.url":
				return "jdbc:vjdbc:servlet:" + decryptedValue;
			default:
				return FewsSqlUtils.decryptUrl(url);
		}
	}

	public File getClientConfigFile() {
		// Null unless the path option is selected. The text is converted with FileUtils.toFile.
		if (!clientConfigFileRadioButton.isSelected()) return null;
		return FileUtils.toFile(clientConfigFileTextField.getText());
	}

	private void addUrlOrPathPanel() {
		final JPanel cmUrlPanel = new JPanel(new BorderLayout());
		cmUrlPanel.setBorder(new EmptyBorder(0, 0, 4, 0));
		cmUrlRadioButton = new JRadioButton("Database connection URL to Config Manager");
		cmUrlRadioButton.setSelected(true);
		cmUrlPanel.add(cmUrlRadioButton, BorderLayout.WEST);
		cmUrlTextField = new JTextField();
		installFocusListener(cmUrlTextField, cmUrlRadioButton);
		cmUrlPanel.add(cmUrlTextField);
		final JPanel ocUrlPanel = new JPanel(new BorderLayout());
		ocUrlPanel.setBorder(new EmptyBorder(0, 0, 4, 0));
		ocUrlRadioButton = new JRadioButton("Database connection URL to Operator Client");
		// The group added below keeps only the first selected button added to it, the CM one, and
		// clears this button. loadIni then sets the real selection.
		ocUrlRadioButton.setSelected(true);
		ocUrlPanel.add(ocUrlRadioButton, BorderLayout.WEST);
		ocUrlTextField = new JTextField();
		installFocusListener(ocUrlTextField, ocUrlRadioButton);
		ocUrlPanel.add(ocUrlTextField);
		final JPanel clientConfigFilePanel = new JPanel(new BorderLayout());
		clientConfigFileRadioButton = new JRadioButton("Path to Stand Alone or Operator Client *clientConfig.xml");
		clientConfigFilePanel.add(clientConfigFileRadioButton, BorderLayout.WEST);
		clientConfigFileTextField = new JTextField();
		installFocusListener(clientConfigFileTextField, clientConfigFileRadioButton);
		clientConfigFilePanel.add(clientConfigFileTextField, BorderLayout.CENTER);
		final JButton browseButton = new JButton("Browse...");
		browseButton.setMnemonic('B');
		browseButton.addActionListener(e -> browse());
		final JButton createButton = new JButton("New...");
		createButton.setMnemonic('C');
		createButton.addActionListener(e -> createNewClientConfigFile());
		clientConfigFilePanel.add(SwingUtils.alignHorizontal(browseButton, createButton), BorderLayout.EAST);
		// The URL buttons take the client config button's preferred size so all three text fields
		// start at the same x position.
		cmUrlRadioButton.setPreferredSize(clientConfigFileRadioButton.getPreferredSize());
		ocUrlRadioButton.setPreferredSize(clientConfigFileRadioButton.getPreferredSize());
		final ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(cmUrlRadioButton);
		radioButtonGroup.add(ocUrlRadioButton);
		radioButtonGroup.add(clientConfigFileRadioButton);
		final JPanel urlOrPathPanel = new JPanel(new VerticalFlowLayout());
		urlOrPathPanel.setBorder(new TitledBorder("Create Shortcuts For"));
		urlOrPathPanel.add(cmUrlPanel, BorderLayout.NORTH);
		urlOrPathPanel.add(ocUrlPanel, BorderLayout.NORTH);
		urlOrPathPanel.add(clientConfigFilePanel, BorderLayout.SOUTH);
		add(urlOrPathPanel);
	}

	private static void installFocusListener(final JTextField clientConfigFileTextField, final JRadioButton urlSelect) {
		// Any change to the text, including one made through setText in code, selects the button;
		// so does the field gaining focus.
		clientConfigFileTextField.getDocument().addDocumentListener(new DocumentChangedAdapter(e -> urlSelect.setSelected(true)));
		clientConfigFileTextField.addFocusListener(new FocusGainedAdapter(e -> urlSelect.setSelected(true)));
	}

	private void browse() {
		// The wait cursor covers building the chooser and is cleared after the first showDialog
		// returns.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		final FastFileChooser fc = new FastFileChooser();
		fc.setDialogTitle("Choose an existing *clientConfig.xml");
		if (!clientConfigFileTextField.getText().isEmpty())
			fc.setCurrentDirectory(FileUtils.toFile(clientConfigFileTextField.getText()).getParentFile());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(final File f) {
				// Directories stay listed so the user can still navigate through them.
				return f.isDirectory() || TextUtils.endsWithIgnoreCase(f.getName(), "clientConfig.xml");
			}

			@Override
			public String getDescription() {
				return "Client config file";
			}
		});
		// Repeats until a file passing FewsUtils.isClientConfigFile is chosen, the chooser is
		// cancelled or no file is returned. A rejected file shows a message and reopens the
		// chooser.
		while (true) {
			final int returnValue = fc.showDialog(this, "Select");
			setCursor(null);
			if (returnValue == JFileChooser.CANCEL_OPTION) break;
			final File file = fc.getSelectedFile();
			if (file == null) return;
			if (FewsUtils.isClientConfigFile(file)) {
				clientConfigFileTextField.setText(file.getAbsolutePath());
				clientConfigFileTextField.requestFocus();
				break;
			} else {
				JOptionPane.showMessageDialog(this, "Not a client config file");
			}
		}
	}

	private void createNewClientConfigFile() {
		final FastFileChooser fc = new FastFileChooser();
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setDialogTitle("New *clientConfig.xml");
		if (!clientConfigFileTextField.getText().isEmpty())
			fc.setCurrentDirectory(new File(clientConfigFileTextField.getText()).getParentFile());
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The name is only suggested; the user may change it, but it must still end with
		// clientConfig.xml and must not exist yet.
		fc.setSelectedFile(new File("clientConfig.xml"));
		while (true) {
			final int returnValue = fc.showDialog(this, "Create");
			if (returnValue == JFileChooser.CANCEL_OPTION) break;
			final File file = fc.getSelectedFile();
			if (file == null) return;
			// A directory that already holds any *clientConfig.xml ends the method instead of
			// reopening the chooser. When listFiles returns null, this check is skipped.
			final File[] clientConfigs = file.getParentFile().listFiles(f -> TextUtils.endsWithIgnoreCase(f.getName(),
					"clientConfig.xml"));
			if (clientConfigs != null && clientConfigs.length > 0) {
				JOptionPane.showMessageDialog(this, "Directory already contains a clientConfig.xml");
				return;
			}
			if (!TextUtils.endsWithIgnoreCase(file.getName(), "clientConfig.xml")) {
				JOptionPane.showMessageDialog(this, "File should end with clientConfig.xml");
			} else if (file.exists()) {
				JOptionPane.showMessageDialog(this, "File already exists");
			} else {
				try {
					// Writes a minimal stand-alone client configuration. A write error is shown
					// and the chooser opens again.
					FileUtils.writeText(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
							"<clientConfiguration xmlns=\"http://www.ixvodex.nl/fews\" " +
							"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
							"xsi:schemaLocation=\"http://www.ixvodex.nl/fews http://fews.ixvodex.nl/schemas/version1.0" +
							"/clientConfig.xsd\">\n" +
							"\t<clientType>Stand alone</clientType>\n" +
							"\t<!--<jvmOption>-Xmx1024M</jvmOption>-->\n" +
							"\t<!--<jvmOption>-DautoRollingBarrel=false</jvmOption>-->\n" +
							"\t<logging>\n" +
							"\t\t<!--<debugEnabled>true</debugEnabled>-->\n" +
							"\t</logging>\n" +
							"</clientConfiguration>");
				} catch (final IOException ex) {
					JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(ex));
					continue;
				}
				// Setting the path also selects the path option through the field's document
				// listener.
				clientConfigFileTextField.setText(file.getAbsolutePath());
				clientConfigFileTextField.requestFocus();
				break;
			}
		}
	}

	private void addAtPanel() {
		final JPanel atPanel = new JPanel(new BorderLayout());
		atPanel.setBorder(new TitledBorder("Create Shortcuts At"));
		desktopCheckBox = new JCheckBox("Desktop", true);
		atPanel.add(desktopCheckBox, BorderLayout.NORTH);
		startMenuCheckBox = new JCheckBox("Start Menu", true);
		// The box is hidden only when SystemUtils.isWsl and SystemUtils.isX11 are both true.
		startMenuCheckBox.setVisible(!SystemUtils.isWsl() || !SystemUtils.isX11());
		atPanel.add(startMenuCheckBox, BorderLayout.CENTER);
		regionHomeCheckBox = new JCheckBox("Region Home", true);
		// Region home is enabled only while the client config option is selected. Leaving that
		// option also clears the tick.
		clientConfigFileRadioButton.addItemListener(e -> {
			regionHomeCheckBox.setEnabled(clientConfigFileRadioButton.isSelected());
			if (!clientConfigFileRadioButton.isSelected()) {
				regionHomeCheckBox.setSelected(false);
			}
		});
		atPanel.add(regionHomeCheckBox, BorderLayout.SOUTH);
		add(atPanel);
	}

	boolean isAtDesktop() {
		return desktopCheckBox.isSelected();
	}

	boolean isAtStartMenu() {
		return startMenuCheckBox.isSelected();
	}

	boolean isAtRegionHome() {
		// Returns the tick alone; unlike validateShortcutDestination, it does not check whether
		// the box is enabled.
		return regionHomeCheckBox.isSelected();
	}
}
