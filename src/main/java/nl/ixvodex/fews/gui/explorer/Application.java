/*
 * Starts the client application. main drops blank arguments, initialises the instance for the
 * given region and may relaunch the process for a pending patch; otherwise it calls init and then
 * run. init sets up error display and logging, reads the user and the client type, and creates the
 * local data source. It then initialises, in order, the id manager, the session manager, the
 * language and, for operator clients only, synchronisation. run shows a splash screen and builds
 * the environment from the static fields that init filled. On the event thread it then replaces
 * the splash with the main window and asks an operator client to log in, so run depends on init
 * having run first.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Application class containing the main() method for Explorer.
 */
public class Application {

    private static final Logger log = Logger.getLogger(Application.class);

    /**
     * clientTypeId, userId and dataSource are filled by init and read by run when it builds the
     * environment.
     */
    private static String clientTypeId;
    private static String userId;
    private static ExtendedDataSource dataSource;

    public static final String CLIENTTYPEID_OPERATORCLIENT = "Operator Client";
    public static final String CLIENTTYPEID_STANDALONE = "Stand alone";

    private static final String FILENAME_CLIENTCONFIG = "clientConfig.xml";
    private static Messages messages;
    private static LocalIntIdManager localIntIdManager;
    /**
     * Stays null until initLanguage has run.
     */
    private static Locale languageLocale = null;
    /**
     * Wall-clock milliseconds taken at the start of main, before any argument handling.
     */
    private static long creationTime;

    private Application() {}

    /**
     * After removeEmpty, one or two arguments must remain: the region name or directory and an
     * optional bin directory. Any other count shows a usage dialog and exits with status -1.
     */
    public static void main(String args[]) {
        creationTime = System.currentTimeMillis();

        args = removeEmpty(args);

        if (args.length != 1 && args.length != 2) {
            JOptionPane.showMessageDialog(null, "Usage : Explorer <region name or dir> [bin dir]", "Explorer", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        String regionPathOrName = args[0];
        String binPath = args.length == 2 ? args[1] : null;
        try {
            FewsInstance.init(regionPathOrName, binPath, false);

            // When a patch needs a restart, the application is relaunched with the resolved region
            // and bin directory paths. This process then returns without running init or run.
            if (Patch.isRestartRequired()) {
                final String[] newArgs = new String[] {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
                Patch.restartApplication(Application.class, newArgs);
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // The dialog shows the message of the innermost cause, which usually names the real
            // failure rather than a wrapping exception.
            JOptionPane.showMessageDialog(null, ExceptionUtils.getDeepestCause(e).getMessage(), "Error starting Explorer", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

        init();
        run();
    }

    /**
     * Starts another explorer process on regionHome with the java and class path of this one (the
     * patch jar first when given), the JVM options and the extra properties as system properties.
     * It runs from this process's class path: the base build directory and class archives of an
     * installed build are not used.
     */
    public static void launchNewInstance(File binDir, File patchJar, File regionHome, boolean useClassArchives,
                                         LinkedHashMap<String, String> extraProperties, String... vmOptions) throws Exception {
        // The command is built as the java executable, then the VM options, one -D option per
        // extra property in map insertion order (for example a=b becomes -Da=b), then -cp with the
        // class path, the main class and the region path.
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        Collections.addAll(command, vmOptions);
        for (Map.Entry<String, String> property : extraProperties.entrySet())
            command.add("-D" + property.getKey() + '=' + property.getValue());
        String classPath = System.getProperty("java.class.path");
        command.add("-cp");
        // Putting the patch jar first on the class path makes its classes load before same-named
        // ones later in the path.
        command.add(patchJar == null ? classPath : patchJar.getPath() + File.pathSeparatorChar + classPath);
        command.add(Delft.FEWS.class.getName());
        command.add(regionHome.getPath());
        log.info("Start " + regionHome + ": " + command);
        // The child runs in the region directory and shares this process's standard streams. This
        // method does not wait for the child to finish.
        new ProcessBuilder(command).directory(regionHome).inheritIO().start();
    }

    public static long getCreationTime() {
        return creationTime;
    }

    /**
     * Drops null and whitespace-only entries while keeping order, so {"region", "", "  "} becomes
     * {"region"}.
     */
    private static String[] removeEmpty(final String[] args) {
        final ArrayList<String> newlist = new ArrayList<String>();
        for (final String arg : args)
            if (arg != null && arg.trim().length() != 0)
                newlist.add(arg);
        return newlist.toArray(new String[newlist.size()]);
    }

    public static void run() {
        // Raises the event dispatch thread to priority 8 (NORM_PRIORITY 5 plus 3) and keeps
        // tooltips visible for 100 seconds.
        SystemUtils.getEventDispatchThread().setPriority(Thread.NORM_PRIORITY + 3);
        ToolTipManager.sharedInstance().setDismissDelay(100000);
        final LoggingSplashScreen splashScreen = new LoggingSplashScreen(getSplashImage());
        // The splash screen is registered as the main window, so dialogs raised during startup,
        // such as the session error, use it as their parent.
        App.setMainWindow(splashScreen);
        splashScreen.setVisible(true);

        // getLanguage initialises the messages if needed, so the Apply, Close and Help texts and
        // mnemonics are localized even if the language has not been loaded yet.
        JButtonPanel.setApplyText(getLanguage().getString("Global.Apply"));
        JButtonPanel.setApplyMnemonic(getLanguage().getMnemonic("Global.Apply"));
        JButtonPanel.setCloseText(getLanguage().getString("Global.Close"));
        JButtonPanel.setCloseMnemonic(getLanguage().getMnemonic("Global.Close"));
        JButtonPanel.setHelpText(getLanguage().getString("Global.Help"));
        JButtonPanel.setHelpMnemonic(getLanguage().getMnemonic("Global.Help"));

        final FewsExplorerEnvironment fewsExplorerEnvironment;
        // The environment is built on the calling thread, not the event thread. Every checked
        // failure is wrapped in a RuntimeException, except a session failure. A session failure
        // shows a dialog and exits with status 0, because the client cannot work without the
        // Master Controller.
        try {
            fewsExplorerEnvironment = new FewsExplorerEnvironment(userId, clientTypeId, dataSource, localIntIdManager);
            FewsInstance.setEnvironment(fewsExplorerEnvironment);
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        } catch (MarshalException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } catch (SynchException e) {
            throw new RuntimeException(e);
        } catch (SessionException e) {
            StringBuffer message = new StringBuffer();
            message.append("Could not create session with Master Controller.\n");
            message.append("Please make sure you are connected to the network and check your configuration.\n");
            message.append("Then restart the application.");
            JOptionPane.showMessageDialog(App.getMainWindow(), message.toString(), messages.getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            System.exit(0);
            return;
        } catch (MCException e) {
            throw new RuntimeException(e);
        } catch (RollingBarrelException e) {
            throw new RuntimeException(e);
        } catch (FewsException | DataStoreException e) {
            throw new RuntimeException(e);
        }

        // This runs later on the event thread. The main window is created and registered before
        // the splash is disposed, so App.getMainWindow then refers to the new window.
        Runnable runnable = new Runnable() {
            public void run() {
                final FewsExplorer fewsExplorer;
                try {
                    fewsExplorer = new FewsExplorer(fewsExplorerEnvironment);
                } catch (ValidationException e) {
                    throw new RuntimeException(e);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                App.setMainWindow(fewsExplorer);
                splashScreen.dispose();
                fewsExplorer.setVisible(true);
                fewsExplorer.requestFocus();
                // Only operator clients that are not yet logged in are asked to log in. A login
                // failure is logged and shown as a warning, and startup still completes.
                if (clientTypeId.equalsIgnoreCase(Application.CLIENTTYPEID_OPERATORCLIENT)) {
                    FewsSession session = fewsExplorerEnvironment.getSessionManager().getSession();
                    if (!session.isLoggedIn()) {
                        try {
                            fewsExplorerEnvironment.login(false);
                        } catch (Exception ex) {
                            log.warn("FewsExplorer.Warning: login error", ex);
                            JOptionPane.showMessageDialog(App.getMainWindow(), getLanguage().getString("FewsMenuBar.3"), getLanguage().getString("FewsMenuBar.4"), JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
                log.info("Application.Startup.Finished: " + getLanguage().getString("ApplicationEventType.3"));
                // Continuing after an error is allowed only once startup has finished.
                ErrorDisplayer.setContinueAllowed(true);
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Candidates are tried in order: splash.jpg from the root config, then Icons/fews-splash.jpg,
     * then Images/fews-splash.jpg under the region directory. A FewsException from the first
     * lookup is treated like a missing file.
     */
    private static ImageIcon getSplashImage() {
        File res;
        try {
            res = FewsInstance.getRootConfigFile("splash.jpg");
        } catch (FewsException e) {
            res = null;
        }

        if (res == null || !res.exists()) res = new File(FewsInstance.getRegionDir() + "/Icons/fews-splash.jpg");
        if (!res.exists()) res = new File(FewsInstance.getRegionDir() + "/Images/fews-splash.jpg");

        return new ImageIcon(res.getPath());
    }

    /**
     * Does the initialization process.
     */
    private static void init() {
        //initialize Error Displayer
        App.setProduct("FEWS Operator Client");
        // The error displayer is initialised before logging, and logging before anything else logs
        // a message.
        ErrorDisplayer.init();
        initLogging();

        log.info("Application.Info: " + App.getManifest() + ", jre: " + SystemUtils.JAVA_VERSION + ", region: " + FewsInstance.getName());
        // The version checks compare strings, for example "1.6.0_20" compares at or above
        // "1.6.0_18". They only log warnings, and startup continues.
        if (SystemUtils.JAVA_VERSION.compareTo("1.6.0_18") < 0) {
            log.warn("Application.Warn: It is recommended to use a Java 6 JRE with version 1.6.0_18 or higher instead of " + SystemUtils.JAVA_VERSION);
        }
        if (SystemUtils.JAVA_VERSION.compareTo("1.7.0_00") >= 0) {
            log.warn("Application.Warn: FEWS is not tested for Java 7+");
        }
        if (Patch.getWarningMessage() != null) {
            log.warn("Application.Warn: " + Patch.getWarningMessage());
        }
        if (log.isDebugEnabled()) {
            log.debug("Testing log file for diacritics and other Unicode characters: \u00df\u00f6\u00e0\u20ac\u00a9\u00c6.");
        }

        userId = System.getProperty("user.name");
        // The user name is cut to its first 30 characters, so a 35-character name keeps only its
        // first 30.
        if (userId.length() > 30) userId = userId.substring(0, 30);
        // The client type is read early because it decides whether synchronisation is initialised
        // and whether run asks for a login.
        clientTypeId = readClientTypeId();

        try {
            dataSource = FewsInstance.createDataSource();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The data source is registered before the id manager and session manager are created,
        // because both use it.
        FewsInstance.setLocalDatabase(dataSource);
        initLocalIntIdManager();
        initSessionManager();
        // The language is loaded here so the final log line and run use localized messages.
        initLanguage();
        if (clientTypeId.equalsIgnoreCase(Application.CLIENTTYPEID_OPERATORCLIENT)) {
            initSynchManager();
        }
        log.info("Application.Initialization.Finished: " + getLanguage().getString("ApplicationEventType.2"));
    }

    /**
     * The manager is both stored for run and registered with the instance. A database failure is
     * rethrown as a RuntimeException.
     */
    public static void initLocalIntIdManager() {
        try {
            localIntIdManager = new LocalIntIdManager(dataSource);
            FewsInstance.setLocalIntIdManager(localIntIdManager);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unmarshals clientConfig.xml from the region directory and returns the client type's string
     * form. Callers compare this value case-insensitively with the CLIENTTYPEID constants. The
     * reader is closed by try-with-resources, and each failure is rethrown with a message that
     * names the cause.
     */
    private static String readClientTypeId() {
        try {
            File clientConfigFile = new File(FewsInstance.getRegionDir(), FILENAME_CLIENTCONFIG);
            try (FileReader fileReader = new FileReader(clientConfigFile)) {
                ClientConfigComplexType castor = ClientConfigComplexType.unmarshalClientConfigComplexType(fileReader);
                return castor.getClientType().toString();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Could not find file for client configuration.", e);
        } catch (MarshalException e) {
            throw new RuntimeException("Could not read file for client configuration.", e);
        } catch (ValidationException e) {
            throw new RuntimeException("File for client configuration is not valid.", e);
        } catch (IOException e) {
            throw new RuntimeException("Could not read file for client configuration.", e);
        }
    }

    /**
     * Both system properties must be set before configure runs. One gives the built-in default
     * config resource, the other the region's Log4jConfig.xml path.
     */
    private static void initLogging() {
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");
        System.setProperty("log.config.file.path", FewsInstance.getRegionDir().getPath() + File.separator + "Log4jConfig.xml");

        LoggingConfigurator.configure();
    }

    /**
     * The session manager is started from synchConfig.xml, the local data source and the IP
     * address of the local host.
     */
    private static void initSessionManager() {
        try {
            File synchConfigFile = FewsInstance.getRootConfigFile("synchConfig.xml");
            SessionManager.init(synchConfigFile, dataSource, InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            throw new RuntimeException("Could not get name of local host.", e);
        } catch (SessionException e) {
            final String message = ExceptionUtils.getDeepestCause(e).getMessage();
            // A missing schema location gets a dedicated dialog and exits with status -1. Every
            // other session failure is rethrown as a RuntimeException.
            if (message.contains("Can not find schema location string")) {
                JOptionPane.showMessageDialog(null, "Please update your  XML file to include a schema location.\n\n" + message + "\n", "Error starting Explorer", JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
            throw new RuntimeException("Could not initialise session manager.", e);
        } catch (FewsException e) {
            throw new RuntimeException("Could not initialise session manager.", e);
        }
    }

    /**
     * Both synchChannels.xml and synchProfiles.xml come from the root config. Each failure is
     * rethrown with the same message.
     */
    private static void initSynchManager() {
        try {
            File channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
            File profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");
            SynchManagerFactory.init(channelConfigFile, profileConfigFile, dataSource);
        } catch (IllegalStateException e) {
            throw new RuntimeException("Could not initialise synchronisation.", e);
        } catch (SynchException e) {
            throw new RuntimeException("Could not initialise synchronisation.", e);
        } catch (FewsException e) {
            throw new RuntimeException("Could not initialise synchronisation.", e);
        }
    }

    /**
     * The locale chosen by the messages is then applied to the resource bundles, the decimal
     * number symbols and the Swing language bundle, in that order.
     */
    private static void initLanguage() {
        messages = Messages.initLanguage(null, null);
        languageLocale = messages.getLocale();
        MessageResourceBundle.initLocale(languageLocale);
        SystemUtils.correctDefaultLocaleDecimalNumberSymbols();
        SwingUtils.registerDefaultLocaleLanguageResourceBundle();
    }

    /**
     * Loads the language on first use, so callers that run before init still get messages.
     */
    public static Messages getLanguage() {
        if (messages == null)
            initLanguage();
        return messages;
    }

    public static String getString(String key) {
        return getLanguage().getString(key);
    }

    public static Locale getLanguageLocale() {
        return languageLocale;
    }
}
