/*
 * Starts the launcher: main takes one configuration directory argument, and init resolves it,
 * decrypts and loads the security settings, and reads the launcher XML with its optional language
 * code. Main then shows LauncherLoginDialog, polls until it is hidden, and passes the chosen role,
 * the current directory, the config directory and the parsed configuration to LauncherGui.
 * Messages come from a lazily built static bundle that is rebuilt once the configuration names a
 * two-letter language. Every startup failure shows a dialog and ends the process with
 * System.exit(0).
 */
package nl.ixvodex.fews.launcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.LauncherType;
import nl.ixvodex.fews.system.security.SecurityException;
import nl.ixvodex.fews.system.security.SecurityManager;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class Launcher {
    private static Messages messages;
    private static Locale languageLocale = null;
    /**
     * Language code used until the launcher configuration supplies a two-letter one. Any message
     * shown before then, including startup errors, is looked up with this code.
     */
    private static String language = "xx";

    private File configDir, binDir;

    private File securityConfigFile, launcherConfigFile;
    private String roleId;
    private LauncherType launcherConfig;

    private static String FILENAME_LAUNCHERCONFIG = "launcher.xml";
    private static String FILENAME_SECURITYCONFIG = "security.sec";

    //Main method
    public static void main(String[] args) throws Exception {
        // initialize application
        App.init(Launcher.class);
        SystemUtils.initLookAndFeelManager();

        try {
            // Exactly one argument is accepted. Any other count shows the usage dialog and exits,
            // so args[args.length - 1] below is always args[0].
            if (args.length != 1) {
                JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.0"),
                        getLanguage().getString("Launcher.1"), JOptionPane.INFORMATION_MESSAGE);

                System.exit(0);
            }

            Launcher launcher = new Launcher();
            String configDirName = args[args.length - 1];
            launcher.init(configDirName);

            LauncherLoginDialog loginDialog = new LauncherLoginDialog(launcher.launcherConfig.getTitle());
            // show() does not block. The frame is disposed only after a successful login, and
            // Cancel or the close box exits the process, so the loop below ends with roleId set.
            loginDialog.show();
            while (loginDialog.isVisible()) //wait for the LogInDialog to hide and set the roleId first
                Thread.sleep(100);

            launcher.roleId = loginDialog.getRoleId();
            // The bin directory is the process's current directory, not the configuration
            // directory.
            launcher.binDir = FileUtils.getCurrentDir();

            LauncherGui launcherGui = new LauncherGui(launcher.launcherConfig.getTitle(), launcher.roleId,
                    launcher.binDir, launcher.configDir, launcher.launcherConfig);
            launcherGui.show();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.2") + "\n" + ExceptionUtils.getMessage(e),
                    "Delft-FEWS Startup", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    private void init(String configDirName) throws SecurityException {
        // The name is tried relative to App.getDir() first and then as given, so an absolute path
        // or a path relative to the working directory also works.
        configDir = new File(App.getDir(), configDirName);
        if (!configDir.exists())
            configDir = new File(configDirName);
        if (!configDir.exists()) {
            JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.3"), getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        securityConfigFile = new File(configDir, FILENAME_SECURITYCONFIG);
        try {
            // security.sec is stored DESede-encrypted and is decrypted into a reader before
            // SecurityManager parses it.
            // the key EncryptionDialog encrypts security files with
            Reader reader = new InputStreamReader(new ByteArrayInputStream(EncryptionUtils.decrypt(FileUtils.readBytes(securityConfigFile), "ENCRYPTION_PASSWORD_PLACEHOLDER")));
            SecurityManager.init(reader);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.4") + "\n" + ExceptionUtils.getMessage(e),
                    getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        launcherConfigFile = new File(configDir, FILENAME_LAUNCHERCONFIG);
        if (!launcherConfigFile.exists()) {
            JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.5"), getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        launcherConfig = unmarshalLauncherConfig(launcherConfigFile);
        // The language is applied only after both files have loaded, so error dialogs raised up to
        // this point still use the default code.
        String configLanguage = launcherConfig.getLanguage();
        // A null value, or one that is not two characters long, keeps the current language. For
        // example, "nl" is taken but "nld" is ignored.
        if (configLanguage != null && configLanguage.length() == 2)
            language = configLanguage;
        initLanguage();
    }

    private LauncherType unmarshalLauncherConfig(File file) {
        LauncherType config = null;
        // try-with-resources closes the reader. On any read or parse failure the process exits, so
        // the null default is never returned.
        try (FileReader fileReader = new FileReader(launcherConfigFile)) {
            config = LauncherType.unmarshalLauncherType(fileReader);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, getLanguage().getString("Launcher.6") + "\n" + ExceptionUtils.getMessage(e),
                    getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        return config;
    }

    private static void initLanguage() {
        // Rebuilds the bundle and also replaces the JVM default locale. The SystemUtils and
        // SwingUtils calls run after setDefault so they work from the new default.
        Locale locale = new Locale(language);
        messages = new Messages(locale, "nl.ixvodex.fews.launcher.messages");
        languageLocale = messages.getLocale();
        Locale.setDefault(locale);
        SystemUtils.correctDefaultLocaleDecimalNumberSymbols();
        SwingUtils.registerDefaultLocaleLanguageResourceBundle();
    }

    public static Messages getLanguage() {
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    public static String getString(String key) {
        return getLanguage().getString(key);
    }

    /**
     * Null until initLanguage has run, for example through a first getLanguage or getString call.
     */
    public static Locale getLanguageLocale() {
        return languageLocale;
    }
}
