/*
 * Starts a desktop launcher from one command-line argument that names a config folder. It first
 * sets display scaling, look and feel and the message locale, then reads a decrypted security file
 * and launcher.xml from that folder. The parsed config may switch the default locale. A login
 * dialog then supplies a role, either by auto login or from the user, and a LauncherGui built from
 * the role, working directory, folder and config is shown on the Swing event thread. Failures in
 * the config and login steps show an error dialog and end the process with status 0.
 */
package nl.ixvodex.fews.launcher;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.castor.LauncherType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class Launcher {
	static {
		// use console logging
		LogUtils.initConsole();
	}

	/**
	 * Locale.setDefault has to run first so that the decimal-symbol correction and the
	 * resource-bundle registration both work on the new locale.
	 */
	public static void initLanguage(final String language) {
		Locale.setDefault(new Locale(language));
		FewsUtils.correctDefaultLocaleDecimalNumberSymbols(); // make sure the decimal separators in the default locale are correct, before any
														// components are loaded.
		SwingUtils.registerDefaultLocaleLanguageResourceBundle();
	}

	/**
	 * Any read or parse error is shown together with the exception text, and then the process
	 * exits, so a caller only ever gets a parsed config back.
	 */
	private static LauncherType unmarshalLauncherConfig(final File launcherXml) {
		try (FileReader reader = new FileReader(launcherXml); BufferedReader bufferedReader = new BufferedReader(reader)) {
			return LauncherType.unmarshalLauncherType(bufferedReader);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("Launcher.6") + "\n" + ExceptionUtils.getMessage(e), Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		return null; // never happens
	}

	public static void main(final String[] args) throws Exception {

		ThreadUtils.registerThread();

		// DPI scaling
		JWindow tempWindow = new JWindow();
		tempWindow.addNotify(); // must add notify peer, to init graphics
		SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(tempWindow)); // use the scaling of the display
		// The temporary window is only needed to reach the display's scale, so it is released as
		// soon as the percentage is set.
		tempWindow.dispose();

		FewsLookAndFeel.init();

		MessageResourceBundle.initLocale(false);

		try {
			// Exactly one argument is required; with zero or several arguments a usage dialog is
			// shown and the launcher exits.
			if (args.length != 1) {
				JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("Launcher.0"), Messages.get("Launcher.1"), JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
			String configFolderName = args[args.length - 1];

			// The folder name is tried next to the parent of the loaded bin directory, then as a
			// plain path. For example, "cfg" with bin dir /app/bin tries /app/cfg first and then
			// ./cfg.
			File configFolder = new File(BaseBuildUtils.getLoadedBinDir().getParentFile(), configFolderName);
			if (!configFolder.exists())
				configFolder = new File(configFolderName);
			if (!configFolder.exists()) {
				JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("Launcher.3") + ", " + configFolder, Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			File securityFile = new File(configFolder, "security.sec");
			try {
				// init the security.
				byte[] encryptedContent = FileUtils.readBytes(securityFile);
				// The file is decrypted with DESede and a fixed password, and the plain bytes are
				// handed to SecurityManager.init as a reader; a missing file or any decrypt or
				// init error stops startup here.
				byte[] decryptedContent = EncryptionUtils.decrypt(encryptedContent, "<ENCRYPTION_PASSWORD>", "DESede");
				nl.ixvodex.fews.system.security.SecurityManager.init(new InputStreamReader(new ByteArrayInputStream(decryptedContent)));
			} catch (Exception e) {
				JOptionPane.showMessageDialog( App.getMainWindow(), Messages.get("Launcher.4") + "\n" + ExceptionUtils.getMessage(e), Messages.get( "Global.Error" ), JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			File launcherXml = new File(configFolder, "launcher.xml");
			if (!launcherXml.exists()) {
				JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("Launcher.5"), Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}

			// The result is used without a null check because unmarshalLauncherConfig exits
			// instead of returning on failure.
			final LauncherType launcherConfig = unmarshalLauncherConfig(launcherXml);

			final String language = launcherConfig.getLanguage();
			// Null, empty or longer codes such as "nl_NL" are ignored, so the locale set by
			// MessageResourceBundle.initLocale stays in force.
			if (language != null && language.length() == 2) // support only two letter language codes
				initLanguage(language);

			LauncherLoginDialog loginDialog = new LauncherLoginDialog(launcherConfig.getTitle());

			// if we cannot auto login, then open the dialog window
			if (!loginDialog.attemptAutoLogin()) {
				// If setVisible returns while the dialog is still shown, the loop polls every 100
				// ms, so the role is read only after the dialog closes.
				loginDialog.setVisible(true);
				while (loginDialog.isVisible())
					ThreadUtils.sleep(100);
			}
			String roleId = loginDialog.getRoleId();

			File homeDir = FileUtils.getCurrentDir();
			final LauncherGui launcherGui = new LauncherGui(launcherConfig.getTitle(), roleId, homeDir, configFolder, launcherConfig);
			// Packing comes before centering because centerToScreen needs the final size; all
			// three steps run on the event dispatch thread.
			SwingUtilities.invokeLater(() -> {
				launcherGui.pack();
				WindowUtils.centerToScreen(launcherGui); // position
				launcherGui.setVisible(true);
			});

		} catch (Exception e) {
			JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("Launcher.2") + "\n" + ExceptionUtils.getMessage(e), "Delft-FEWS Startup", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}
}
