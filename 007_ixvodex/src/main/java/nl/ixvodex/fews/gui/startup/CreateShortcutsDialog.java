/*
 * Collects what launcher shortcuts should start (a Config Manager database URL, an Operator Client
 * database URL, or a *clientConfig.xml path) and where to place them (desktop, start menu, region
 * home), and remembers these choices in an ini file under the user's home directory. The shortcuts
 * themselves are made by callbacks installed through the package-visible setters. Those callbacks
 * read the choices back through getters such as getCmUrl, getClientConfigFile and isAtDesktop.
 * Both "Create Shortcuts" and "Debug..." run validateInput first and then run their callback on a
 * separate thread. Settings are loaded at the end of construction and saved on dispose, unless a
 * client config file is found in the region directory.
 */
package nl.ixvodex.fews.gui.startup;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.swing.DocumentChangedAdapter;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class CreateShortcutsDialog extends JDialog
{
	private static final Logger log = LogManager.getLogger();
	private final JTextField clientConfigFileTextField = new JTextField();
	private final JRadioButton clientConfigFileRadioButton = new JRadioButton();
	private final JRadioButton cmUrlRadioButton = new JRadioButton();
	private final JRadioButton ocUrlRadioButton = new JRadioButton();
	private final JTextField cmUrlTextField = new JTextField();
	private final JTextField ocUrlTextField = new JTextField();
	private final JCheckBox desktopCheckBox = new JCheckBox();
	private final JCheckBox startMenuCheckBox = new JCheckBox();
	private final JCheckBox regionHomeCheckBox = new JCheckBox();
	/**
	 * Backing store for the remembered choices, all kept in the "shortcuts" section of
	 * createShortcuts.ini in the .fews directory under the user's home.
	 */
	private final IniFile iniFile;
	/**
	 * Callback that does the actual shortcut creation; it defaults to a no-op until
	 * setCreateShortcutsListener replaces it, and createShortCuts runs it on a worker thread.
	 */
	private nl.ixvodex.util.function.Runnable<Exception> createShortcutsListener = nl.ixvodex.util.function.Runnable.none();
	/**
	 * Callback that starts a debug launch with the options from the confirmed
	 * LaunchInDebugModeDialog; it defaults to Consumer.NONE.
	 */
	private Consumer<LaunchInDebugModeDialog, Exception> launchListener = Consumer.NONE;

	public CreateShortcutsDialog() throws Exception
	{
		super((Dialog)null);

		// The directory is created first because the IniFile below needs a place to keep
		// createShortcuts.ini.
		File configDir = new File(System.getProperty("user.home"), ".fews");
		FileUtils.ensureDirExists(configDir);
		iniFile = new IniFile(new File(configDir, "createShortcuts.ini"));

		setIconImages(FewsIcons.FEWS_ICONS);
		setTitle("Delft-FEWS Shortcuts");
		setLayout(new VerticalLayout());
		addUrlOrPathPanel();
		addAtPanel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		JButton okButton = buttonPanel.addButton(e ->
		{
			if (!validateInput())
				return;
			createShortCuts();
		}, "Create Shortcuts");
		buttonPanel.addCloseButton(e -> dispose());
		URI helpUrl = new URI("https://wiki.example/display/FEWSDOC/09+Launching+FEWS");
		buttonPanel.addHelpButton(e -> ExceptionUtils.logOnError(() -> Desktop.getDesktop().browse(helpUrl)));
		// The Debug button validates the same input as Create Shortcuts, and its mnemonic is 'R'.
		// Cancelling a login or the operation is silent, and any other failure is shown as a
		// message.
		buttonPanel.addButton(e ->
		{
			if (!validateInput())
				return;
			try
			{
				showLaunchDialog();
			}
			catch (CanceledByUserInterruption | SQLLoginCanceledByUserException ex)
			{
				// no need for message
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}, "Debug...", 'R');
		// Pressing Enter triggers Create Shortcuts.
		getRootPane().setDefaultButton(okButton);

		add(buttonPanel);
		// Must run after both panels exist, because setting the field texts and radio buttons
		// fires the listeners installed while the panels were built.
		loadIni();
	}

	private void showLaunchDialog() throws Exception
	{
		// The launch dialog is told which kind of target is selected: "CM", "OC" or "SA/OC" from
		// selectedType.
		LaunchInDebugModeDialog launchDialog = new LaunchInDebugModeDialog(this, selectedType());
		launchDialog.pack();
		WindowUtils.centerToOwner(launchDialog);
		launchDialog.setVisible(true);
		if (!launchDialog.isOkPressed())
			return;
		// The listener runs on its own thread so that a long launch or a login prompt does not
		// block the Swing event thread. Cancelling is silent there as well.
		new Thread(() ->
		{
			try
			{
				launchListener.accept(launchDialog);
			}
			catch (CanceledByUserInterruption | SQLLoginCanceledByUserException ex)
			{   // no need for message
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}).start();
	}

	private String selectedType()
	{
		if (cmUrlRadioButton.isSelected())
			return "CM";
		if (ocUrlRadioButton.isSelected())
			return "OC";
		// "SA/OC" is returned when the client config file radio button is the selected one, since
		// that file may describe either a stand-alone or an operator client.
		return "SA/OC";
	}

	void setCreateShortcutsListener(nl.ixvodex.util.function.Runnable<Exception> createShortcutsListener)
	{
		this.createShortcutsListener = createShortcutsListener;
	}

	void setLaunchListener(Consumer<LaunchInDebugModeDialog, Exception> launchListener)
	{
		this.launchListener = launchListener;
	}

	private void createShortCuts()
	{
		// The monitor is indeterminate, has no OK button and pops up at once. Its Cancel button is
		// the only way to stop the worker thread.
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.getContainingWindow(this), "Create Short Cuts");
		progressMonitor.setModal(true);
		progressMonitor.setIndeterminate(true);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setFocusable(false);
		progressMonitor.setCancelable(true);
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.show();
		final Thread createThread = new Thread(() ->
		{
			try
			{
				// On success the monitor is closed before the success message appears. The finally
				// block closes it again and hands focus back to this dialog.
				createShortcutsListener.run();
				progressMonitor.close();
				JOptionPane.showMessageDialog(CreateShortcutsDialog.this, "Shortcuts are successfully created");
			}
			catch (Interruption e)
			{
				// nothing to worry about
			}
			catch (Exception e)
			{
				// A failure that follows a cancel is not reported, because it is most likely a
				// side effect of stopping the thread.
				if (progressMonitor.isCanceled())
					return;
				JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(e));
				log.error(e);
			}
			finally
			{
				progressMonitor.close();
				requestFocus();
			}
		});
		createThread.start();
		// Watcher thread: it polls every 100 ms while the monitor is visible and not cancelled. If
		// the monitor closed because the work finished, it just exits. If the user cancelled, it
		// shows "Stopping", stops the worker and closes the monitor.
		new Thread(() ->
		{
			while (progressMonitor.isVisible() && !progressMonitor.isCanceled())
				ThreadUtils.sleep(100);
			if (!progressMonitor.isCanceled())
				return;
			progressMonitor.setNote("Stopping");
			ThreadUtils.stop(createThread);
			progressMonitor.close();
		}, "canceledMonitor").start();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Each time the dialog is shown it is re-packed, widened to at least 1000 pixels at its
		// packed height, locked against resizing and centred on the screen.
		pack();
		boolean clientConfig = clientConfigFileRadioButton.isSelected();
		setMinimumSize(new Dimension(1000, getHeight()));
		setResizable(false);
		WindowUtils.centerToScreen(this);
		super.setVisible(visible);
		// Focus is requested through invokeLater so that the request is handled after the window
		// has been shown.
		if (clientConfig)
			EventQueue.invokeLater(clientConfigFileTextField::requestFocus);
	}

	@Override
	public void dispose()
	{
		// Saves on every close, whether through the Close button or the window's close box,
		// because of DISPOSE_ON_CLOSE.
		saveIni();
		super.dispose();
	}

	private void loadIni()
	{
		// read current clientconfig file from inside region dir, if any
		File clientConfigFile = FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile());
		// Setting the field text also selects the client config radio button through the listener
		// from installFocusListener, and that in turn enables the Region Home check box.
		if (clientConfigFile != null)
		{
			regionHomeCheckBox.setSelected(true);
			clientConfigFileTextField.setText(clientConfigFile.getAbsolutePath());
			desktopCheckBox.setSelected(true);
			startMenuCheckBox.setSelected(true);
			regionHomeCheckBox.setSelected(true);
			return;
		}

		// read the properties from inifile
		cmUrlTextField.setText(iniFile.getString("shortcuts", "cm_url", ""));
		ocUrlTextField.setText(iniFile.getString("shortcuts", "oc_url", ""));
		desktopCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "desktop", "true")));
		startMenuCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "startMenu", "true")));
		regionHomeCheckBox.setSelected("true".equals(iniFile.getString("shortcuts", "regionHome", "true")));
		if (clientConfigFileTextField.getText().isEmpty())
			clientConfigFileTextField.setText(iniFile.getString("shortcuts", "regionDir", ""));
		boolean cmUrlSelected = "true".equals(iniFile.getString("shortcuts", "cmUrlSelected", "false"));
		// When neither clientConfigFileSelected nor cmUrlSelected is "true" (for example, on the
		// first run with no ini file), the Operator Client URL is chosen.
		if ("true".equals(iniFile.getString("shortcuts", "clientConfigFileSelected", "false")))
			clientConfigFileRadioButton.setSelected(true);
		else if (cmUrlSelected)
		{
			cmUrlRadioButton.setSelected(true);
			// Region Home is disabled here directly because the client config item listener only
			// fires on a state change, and that button may never have been selected.
			regionHomeCheckBox.setEnabled(false);
		}
		else
		{
			ocUrlRadioButton.setSelected(true);
			regionHomeCheckBox.setEnabled(false);
		}
	}

	/**
	 * Stores the settings in the ini file. The CM and OC urls are only stored when they contain no user/password.
	 */
	private void saveIni()
	{
		// Nothing is saved when a region-local client config file exists, so it is detected again
		// on the next start.
		File clientConfigFile = FewsUtils.getClientConfigFile(BaseBuildUtils.getBootBinDir().getParentFile());
		if (clientConfigFile != null)
			return;
		iniFile.setValue("shortcuts", "cmUrlSelected", Boolean.toString(cmUrlRadioButton.isSelected()));
		iniFile.setValue("shortcuts", "ocUrlSelected", Boolean.toString(ocUrlRadioButton.isSelected()));
		iniFile.setValue("shortcuts", "clientConfigFileSelected", Boolean.toString(clientConfigFileRadioButton.isSelected()));
		// The URL is parsed, and its text is kept only when the parse yields no user/password.
		// Otherwise an empty string is stored.
		iniFile.setValue("shortcuts", "cm_url", (SqlUtils.parse(cmUrlTextField.getText()).getUserPassword() == UserPassword.NONE ? cmUrlTextField.getText() : ""));
		iniFile.setValue("shortcuts", "oc_url", (SqlUtils.parse(ocUrlTextField.getText()).getUserPassword() == UserPassword.NONE ? ocUrlTextField.getText() : ""));
		iniFile.setValue("shortcuts", "regionDir", clientConfigFileTextField.getText());
		iniFile.setValue("shortcuts", "desktop", Boolean.toString(desktopCheckBox.isSelected()));
		iniFile.setValue("shortcuts", "startMenu", Boolean.toString(startMenuCheckBox.isSelected()));
		iniFile.setValue("shortcuts", "regionHome", Boolean.toString(regionHomeCheckBox.isSelected()));
		iniFile.saveFile();
	}

	private boolean validateInput()
	{
		if (clientConfigFileRadioButton.isSelected())
		{
			final File selectedFile;
			try
			{
				// %NAME% tags are replaced with environment variable values, so a path like
				// %USERPROFILE%\a\clientConfig.xml resolves before the checks. A malformed tag is
				// reported as a missing file.
				selectedFile = new File(TextUtils.replaceTags(clientConfigFileTextField.getText(), '%', '%', TextUtils.ENV_TRANSLATOR));
			}
			catch (ParseException e1)
			{
				JOptionPane.showMessageDialog(this, "Specified client config file does not exist", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!selectedFile.exists())
			{
				JOptionPane.showMessageDialog(this, "Specified client config file does not exist", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!FewsUtils.isClientConfigFile(selectedFile))
			{
				JOptionPane.showMessageDialog(this, "Not a valid client config file", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try
			{
				// For a client config file that is explicitly an Operator Client file, at least
				// one database URL must be defined inside it. Otherwise the user is pointed to the
				// OC URL option.
				if (XmlUtils.parse(selectedFile, DataSourceCastorUtils::isExplicitOCClientConfigFile))
				{
					UrlUserPassword[] urlUserPasswords = XmlUtils.parse(selectedFile, reader -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(reader, selectedFile.getPath()));
					if (urlUserPasswords.length == 0)
					{
						JOptionPane.showMessageDialog(this, "Use the 'Database connection URL to Operator client' when the connection is not defined in the OC clientConfig.xml", "Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(this, "Not a valid client config file " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try
			{
				// Write access to the directory of the config file is tested by creating a
				// temporary file there and deleting it. An IOException from either step is
				// reported as missing write access.
				File tempFile = File.createTempFile("tst", "tst", selectedFile.getParentFile());
				FileUtils.delete(tempFile);
				return validateShortcutDestination();
			}
			catch (IOException e1)
			{
				JOptionPane.showMessageDialog(this, "You don't have write access in " + selectedFile.getParentFile(), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// For the URL options the only check is that the chosen field is not empty; the URL
			// itself is not parsed here.
			if (cmUrlRadioButton.isSelected() && cmUrlTextField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, "CM url selected while not filled in", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (ocUrlRadioButton.isSelected() && ocUrlTextField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this, "OC url selected while not filled in", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return validateShortcutDestination();
	}

	private boolean validateShortcutDestination()
	{
		// Region Home counts only while it is enabled, which is only when the client config option
		// is selected. At least one destination is required.
		if (regionHomeCheckBox.isEnabled() && regionHomeCheckBox.isSelected())
			return true;
		if (desktopCheckBox.isSelected())
			return true;
		if (startMenuCheckBox.isSelected())
			return true;
		JOptionPane.showMessageDialog(this, "Please select the shortcut destination", "Error", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	/**
	 * Return the selected connection URL to the config manager.
	 *
	 * @return The url. null if not selected.
	 */
	String getCmUrl()
	{
		if (!cmUrlRadioButton.isSelected())
			return null;
		// The returned text is already expanded and decrypted by expandUrl, not the raw field
		// text.
		return expandUrl(cmUrlTextField.getText());
	}

	/**
	 * Return the selected connection URL to the operator client.
	 *
	 * @return The url. null if not selected.
	 */
	String getOcUrl()
	{
		if (!ocUrlRadioButton.isSelected())
			return null;
		return expandUrl(ocUrlTextField.getText());
	}

	/**
	 * Provide support for URL's of the form "type.url=encrypted", like "oracle.url=...", "postgresql.url=...",
	 * "sqlserver.url=..." and "proxy.url=...".
	 *
	 * @param url The encrypted url
	 * @return the decrypted url
	 */
	private static String expandUrl(String url)
	{
		// The text is split at '=' into a type prefix and a payload. If either part is null, or
		// the prefix is not one of the four known types, the whole text is decrypted as is.
		final String urlType = TextUtils.leftFrom(url, '=');
		String encrypted = TextUtils.rightFrom(url, '=');

		if (urlType == null)
			return FewsSqlUtils.decryptUrl(url);

		if (encrypted == null)
			return FewsSqlUtils.decryptUrl(url);
		encrypted = FewsSqlUtils.decryptUrl(encrypted);

		switch (urlType)
		{
			case "oracle.url":
				// Oracle gets the '@' only when the decrypted part lacks one. For example,
				// "host:1521/svc" becomes "jdbc:oracle:thin:@host:1521/svc".
				return encrypted.contains("@") ? "jdbc:oracle:thin:" + encrypted : "jdbc:oracle:thin:@" + encrypted;
			case "sqlserver.url":
				return "jdbc:sqlserver://" + encrypted;
			case "postgresql.url":
				return "jdbc:postgresql://" + encrypted;
			case "proxy.url":
				return "jdbc:vjdbc:servlet:" + encrypted;
		}
		return FewsSqlUtils.decryptUrl(url);
	}

	/**
	 * @return The client configuration file. null if not selected
	 */
	public File getClientConfigFile()
	{
		if (!clientConfigFileRadioButton.isSelected())
			return null;
		// Returns the field text as typed, without the %NAME% expansion that validateInput
		// applies.
		return new File(clientConfigFileTextField.getText());
	}

	private void addUrlOrPathPanel()
	{
		JPanel cmUrlPanel = createUrlPanel(cmUrlRadioButton, "Database connection URL to Config Manager", cmUrlTextField);
		JPanel ocUrlPanel = createUrlPanel(ocUrlRadioButton, "Database connection URL to Operator Client", ocUrlTextField);

		JPanel clientConfigFileUrlPanel = new JPanel(new BorderLayout());
		clientConfigFileRadioButton.setText("Path to Stand Alone or Operator Client *clientConfig.xml");
		clientConfigFileUrlPanel.add(clientConfigFileRadioButton, BorderLayout.WEST);
		installFocusListener(clientConfigFileTextField, clientConfigFileRadioButton);
		clientConfigFileUrlPanel.add(clientConfigFileTextField, BorderLayout.CENTER);
		JButton browseButton = new JButton("Browse...");
		browseButton.setMnemonic('B');
		browseButton.addActionListener(event -> browse());
		JButton newButton = new JButton("New...");
		newButton.setMnemonic('C');
		newButton.addActionListener(event -> createNewClientConfigFile());
		clientConfigFileUrlPanel.add(SwingUtils.alignHorizontal(browseButton, newButton), BorderLayout.EAST);

		// Giving the URL radio buttons the same preferred size as the longest label lines up the
		// three text fields.
		cmUrlRadioButton.setPreferredSize(clientConfigFileRadioButton.getPreferredSize());
		ocUrlRadioButton.setPreferredSize(clientConfigFileRadioButton.getPreferredSize());

		// Before this point both URL buttons were selected by createUrlPanel. When a selected
		// button is added to a group that already has a selection, Swing deselects it, so the
		// Config Manager button ends up as the initial choice.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(cmUrlRadioButton);
		buttonGroup.add(ocUrlRadioButton);
		buttonGroup.add(clientConfigFileRadioButton);

		final JPanel urlOrPathTypePanel = new JPanel(new VerticalFlowLayout());
		urlOrPathTypePanel.setBorder(new TitledBorder("Create Shortcuts For"));
		urlOrPathTypePanel.add(cmUrlPanel, BorderLayout.NORTH);
		urlOrPathTypePanel.add(ocUrlPanel, BorderLayout.NORTH);
		urlOrPathTypePanel.add(clientConfigFileUrlPanel, BorderLayout.SOUTH);

		add(urlOrPathTypePanel);
	}

	private static JPanel createUrlPanel(JRadioButton button, String label, JTextField textField)
	{
		JPanel urlPanel = new JPanel(new BorderLayout());
		urlPanel.setBorder(new EmptyBorder(0, 0, 4, 0));
		button.setText(label);
		// Selecting the button here is overridden later by the ButtonGroup and then by loadIni.
		button.setSelected(true);
		urlPanel.add(button, BorderLayout.WEST);
		installFocusListener(textField, button);
		urlPanel.add(textField);
		return urlPanel;
	}

	private static void installFocusListener(JTextField textField, JRadioButton button)
	{
		// Typing in a field or focusing it selects its radio button, so the user never has to
		// click the button separately.
		textField.getDocument().addDocumentListener(new DocumentChangedAdapter(e -> button.setSelected(true)));
		textField.addFocusListener(new FocusGainedAdapter(e -> button.setSelected(true)));
	}

	private void browse()
	{
		// The wait cursor covers the slow creation of the file chooser and is reset once the
		// chooser returns.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Choose an existing *clientConfig.xml");
		if (!clientConfigFileTextField.getText().isEmpty())
			chooser.setCurrentDirectory(new File(clientConfigFileTextField.getText()).getParentFile());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				// Directories are accepted so the user can navigate; among files, only names
				// ending in clientConfig.xml are shown, ignoring case.
				return pathname.isDirectory() || TextUtils.endsWithIgnoreCase(pathname.getName(), "clientConfig.xml");
			}

			@Override
			public String getDescription()
			{
				return "Client config file";
			}
		});
		// The chooser reopens until a real client config file is picked or the user cancels.
		for (; ; )
		{
			final int returnCode = chooser.showDialog(this, "Select");
			setCursor(null);
			if (returnCode == JFileChooser.CANCEL_OPTION)
				return;
			final File selectedFile = chooser.getSelectedFile();
			if (selectedFile == null)
				return;
			if (FewsUtils.isClientConfigFile(selectedFile))
			{
				clientConfigFileTextField.setText(selectedFile.getAbsolutePath());
				clientConfigFileTextField.requestFocus();
				return;
			}
			// The message has no parent window, and after it the chooser is shown again with its
			// previous state.
			JOptionPane.showMessageDialog(null, "Not a client config file");
		}
	}

	private void createNewClientConfigFile()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle("New *clientConfig.xml");
		if (!clientConfigFileTextField.getText().isEmpty())
			chooser.setCurrentDirectory(new File(clientConfigFileTextField.getText()).getParentFile());
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(new File("clientConfig.xml"));

		for (; ; )
		{
			final int returnCode = chooser.showDialog(this, "Create");
			if (returnCode == JFileChooser.CANCEL_OPTION)
				return;
			final File selectedFile = chooser.getSelectedFile();
			if (selectedFile == null)
				return;
			// If the target directory already holds any *clientConfig.xml, the dialog ends instead
			// of asking again.
			File[] files = selectedFile.getParentFile().listFiles(file -> TextUtils.endsWithIgnoreCase(file.getName(), "clientConfig.xml"));
			if (files != null && files.length > 0)
			{
				JOptionPane.showMessageDialog(this, "Directory already contains a clientConfig.xml");
				return;
			}
			// A wrong file name or an existing file reopens the save dialog so the user can pick
			// again.
			if (!TextUtils.endsWithIgnoreCase(selectedFile.getName(), "clientConfig.xml"))
			{
				JOptionPane.showMessageDialog(this, "File should end with clientConfig.xml");
				continue;
			}
			if (selectedFile.exists())
			{
				JOptionPane.showMessageDialog(this, "File already exists");
				continue;
			}
			// Template for a minimal stand-alone client configuration, with JVM and debug logging
			// options left commented out.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<clientConfiguration xmlns=\"http://www.ixvodex.nl/fews\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews http://fews.ixvodex.nl/schemas/version1.0/clientConfig.xsd\">\n" +
					"\t<clientType>Stand alone</clientType>\n" +
					"\t<!--<jvmOption>-Xmx1024M</jvmOption>-->\n" +
					"\t<!--<jvmOption>-DautoRollingBarrel=false</jvmOption>-->\n" +
					"\t<logging>\n" +
					"\t\t<!--<debugEnabled>true</debugEnabled>-->\n" +
					"\t</logging>\n" +
					"</clientConfiguration>";
			try
			{
				FileUtils.writeText(selectedFile, xml);
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e));
				// A write failure is shown, and the save dialog reopens.
				continue;
			}
			// Setting the text selects the client config radio button through its document
			// listener.
			clientConfigFileTextField.setText(selectedFile.getAbsolutePath());
			clientConfigFileTextField.requestFocus();
			return;
		}
	}

	private void addAtPanel()
	{
		final JPanel atPanel = new JPanel(new BorderLayout());
		atPanel.setBorder(new TitledBorder("Create Shortcuts At"));
		desktopCheckBox.setText("Desktop");
		atPanel.add(desktopCheckBox, BorderLayout.NORTH);
		startMenuCheckBox.setText("Start Menu");
		atPanel.add(startMenuCheckBox, BorderLayout.CENTER);
		regionHomeCheckBox.setText("Region Home");
		// Region Home only applies to a client config file, so it is enabled together with that
		// button and cleared whenever another option is chosen.
		clientConfigFileRadioButton.addItemListener(e ->
		{
			regionHomeCheckBox.setEnabled(clientConfigFileRadioButton.isSelected());
			if (!clientConfigFileRadioButton.isSelected())
				regionHomeCheckBox.setSelected(false);
		});
		atPanel.add(regionHomeCheckBox, BorderLayout.SOUTH);
		add(atPanel);
	}

	boolean isAtDesktop()
	{
		return desktopCheckBox.isSelected();
	}

	boolean isAtStartMenu()
	{
		return startMenuCheckBox.isSelected();
	}

	boolean isAtRegionHome()
	{
		// Returns the plain selection state; the item listener above clears it whenever the client
		// config option is deselected.
		return regionHomeCheckBox.isSelected();
	}
}
