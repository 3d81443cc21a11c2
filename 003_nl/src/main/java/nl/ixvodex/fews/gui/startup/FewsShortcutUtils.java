package nl.ixvodex.fews.gui.startup;

import Delft.FEWS;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.jna.platform.win32.Shell32Util;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JWindow;

import mslinks.ShellLink;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.util.FewsLookAndFeel;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsShortcutUtils {
    private static final Logger log;

    private FewsShortcutUtils() {
    }

    static void createWindowsShortcut(final String shortcutName,
                                      final File executable,
                                      final String[] arguments,
                                      final File regionHome,
                                      final boolean atDesktop,
                                      final boolean atStartMenu,
                                      final boolean atRegionHome,
                                      final boolean forAllUsers,
                                      final File atDir) throws Exception {
        final ShellLink shellLink = new ShellLink();
        shellLink.setTarget(executable.getPath());
        shellLink.setCMDArgs(TextUtils.join(Clasz.strings.newArrayFromMapped(arguments, arg ->
                tryUseWindowsEnvironmentVariables(arg).replace("-Dregion.home=%LOCALAPPDATA%\\fews\\", "-Dregion.home=\\")
        ), ' ', '"'));

        // overwrite the working dir field directly so it can contain unexpanded environment variables
        final Field workingDirField = ShellLink.class.getDeclaredField("workingDir");
        workingDirField.setAccessible(true);
        shellLink.setWorkingDir(regionHome.getAbsolutePath());
        workingDirField.set(shellLink, tryUseWindowsEnvironmentVariables(regionHome.getAbsolutePath()));

        if (atStartMenu) {
            final File shortcutDir = new File(Shell32Util.getFolderPath(forAllUsers ? 23 : 2), "Delft-FEWS");
            FileUtils.ensureDirExists(shortcutDir);
            final File shortcutFile = new File(shortcutDir, shortcutName + ".lnk");
            shellLink.saveTo(shortcutFile.getPath());
            log.info("%s created ", shortcutFile);
        }
        if (atDesktop) {
            final File shortcutFile = new File(Shell32Util.getFolderPath(forAllUsers ? 25 : 16), shortcutName + ".lnk");
            shellLink.saveTo(shortcutFile.getPath());
            log.info("%s created ", shortcutFile);
        }
        if (atDir != null) {
            final File shortcutFile = new File(atDir, shortcutName + ".lnk");
            shellLink.saveTo(shortcutFile.getPath());
            log.info("%s created ", shortcutFile);
        }
        if (!atRegionHome) return;

        final String[] argumentList = Clasz.strings.newArrayFromMapped(arguments, arg -> {
            if (arg.startsWith("-W")) return arg;
            else return arg.replace(regionHome.getPath(), ".");
        });

        shellLink.setCMDArgs(TextUtils.join(Clasz.strings.newArrayFromMapped(argumentList, FewsShortcutUtils::tryUseWindowsEnvironmentVariables), ' ', '"'));

        workingDirField.set(shellLink, "");

        final File parentFile = executable.getParentFile().getParentFile();
        if (parentFile.getParentFile().equals(regionHome)) {
            shellLink.setRelativePath(String.format("./%s/windows/Delft-Fews.exe", parentFile.getName()));
            shellLink.setTarget("%windir%\\explorer.exe");
            shellLink.setIconLocation(executable.getPath());
            shellLink.setCMDArgs(String.format(".\\%s\\windows\\Delft-FEWS.exe", parentFile.getName()));
        }

        final File regionShortcut = new File(regionHome, regionHome.getName() + ".lnk");

        FileUtils.deleteIfExists(regionShortcut);
        shellLink.saveTo(regionShortcut.getPath());
    }

    private static String tryUseWindowsEnvironmentVariables(String path) {
        String result = path;
        final String localAppData = SystemUtils.getenv("LOCALAPPDATA");
        if (localAppData != null) result = result.replace(localAppData, "%LOCALAPPDATA%");

        final String userProfile = SystemUtils.getenv("USERPROFILE");
        if (userProfile != null) result = result.replace(userProfile, "%USERPROFILE%");

        final String fewsHome = SystemUtils.getenv("FEWS_HOME");
        if (fewsHome != null) result = result.replace(fewsHome, "%FEWS_HOME%");
        return result;
    }

    private static void createLinuxShortcut(final String shortcutName, final File executable, final String[] arguments,
                                            final File regionHome, final boolean atDesktop, final boolean atStartMenu,
                                            final boolean atRegionHome) throws Exception {
        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        builder.add("[Desktop Entry]");
        builder.add("Version=1.0");
        builder.add("Type=Application");
        builder.add("Name=" + shortcutName);
        builder.add("Comment=");

        final ArrayBuilder<String> builder1 = Clasz.strings.newArrayBuilder();
        builder1.add(executable.getPath());
        builder1.addAll(arguments);
        final String[] argumentList = builder1.build();

        final String[] quotedArguments = Clasz.strings.newArrayFromMapped(argumentList, arg ->
                arg.contains("*") || arg.contains(" ") ? '"' + arg + '"' : arg
        );
        builder.add("Exec=" + TextUtils.join(quotedArguments, ' ', '\u0000'));

        builder.add("Icon=" + new File(BaseBuildUtils.getBootBinDir(), "linux/fews_large.png"));
        builder.add("Path=" + regionHome);
        builder.add("Categories=GTK;GNOME;Network;Database;");
        builder.add("Terminal=false");
        builder.add("StartupNotify=false");

        final File userHome = new File(System.getProperty("user.home"));

        final String desktopText = TextUtils.join(builder.build(), '\n', '\u0000');
        if (SystemUtils.isWsl() && SystemUtils.isX11()) {
            if (atDesktop) {
                writeShFile(new File(String.format("/mnt/c/Users/%s/Desktop/%s.sh", SystemUtils.USER_NAME, regionHome.getName())), quotedArguments);
            }
        } else {
            if (atStartMenu) writeLinuxShortcutFile(new File(userHome, ".local/share/applications"), shortcutName, desktopText);
            if (atDesktop) writeLinuxShortcutFile(new File(userHome, "Desktop"), shortcutName, desktopText);
        }
        if (!atRegionHome) {
            return;
        }

        final String[] shArguments = Clasz.strings.newArrayFromMapped(quotedArguments, arg -> arg.replace(regionHome.getPath(), "."));
        final File shFile = new File(regionHome, String.format("%s.sh", regionHome.getName()));
        writeShFile(shFile, shArguments);

        if (SystemUtils.isWsl() && SystemUtils.isX11() && !regionHome.toPath().startsWith("/mnt/")) {
            if (atDesktop) {
                JOptionPane.showMessageDialog(App.getMainWindow(), "The created sh file in the region home can not be started directly from windows, double click the sh file created at the desktop ");
                return;
            }
            JOptionPane.showMessageDialog(App.getMainWindow(), "The created sh file in the region home can not be started directly from windows, select the 'at desktop' checkbox");
        }
    }

    private static void writeShFile(final File shFile, final String[] shArguments) throws IOException {
        FileUtils.writeText(shFile, StandardCharsets.UTF_8, TextUtils.join(shArguments, ' ', '\u0000'));
        ObjectUtils.ignoreResult(shFile.setExecutable(true, !SystemUtils.isWsl()));
    }

    private static void writeLinuxShortcutFile(final File dir, final String shortcutName, final String desktopText) throws IOException {
        FileUtils.ensureDirExists(dir);
        final File desktopFile = new File(dir, shortcutName + ".desktop");
        FileUtils.writeText(desktopFile, StandardCharsets.UTF_8, desktopText);
        ObjectUtils.ignoreResult(desktopFile.setExecutable(true));
    }

    public static void main(final String[] args) {
        ThreadUtils.registerThread();
        setWsl11Display();
        final JWindow window = new JWindow();
        window.addNotify();
        SwingUtils.setDisplayScalingPercentage(WindowUtils.getDisplayScalePercentage(window));
        window.dispose();
        FewsLookAndFeel.init();
        try {
            runWithoutExit(args);
        } catch (Throwable e) {
            JOptionPane.showMessageDialog(App.getMainWindow(), ExceptionUtils.getMessage(e));
            log.error(e);
        }

        SystemUtils.exit(0);
    }

    private static void setWsl11Display() {
        if (!SystemUtils.isWsl()) return;
        if (SystemUtils.getenv("DISPLAY") != null) return;
        if (!SystemUtils.isReleaseMode(FewsShortcutUtils.class)) {
            FewsUtils.setX11WslDisplay();
            return;
        }
        try {
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        } catch (HeadlessException e) {
            FewsUtils.setX11WslDisplay();
            try {
                log.info("This window is automatically closed when createShortcuts is closed\nTo KILL createShortcuts close this window.");
                ThreadUtils.waitFor(Runtime.getRuntime().exec(BaseBuildUtils.getLoadedBinDir() + "/linux/createShortcuts"));
            } catch (Exception e1) {
                log.error(e1.getMessage());
            }
            System.exit(0);
            throw e;
        }
    }

    public static void createShortcutFromJsonBase64String(final String jsonBase64) throws Exception {
        final byte[] bytes = Base64.getDecoder().decode(jsonBase64);
        final JsonNode node = new ObjectMapper().readTree(bytes);
        final JsonNode createShortcutNode = node.get("createShortcut");
        if (createShortcutNode == null) {
            log.error("Unrecognized command %s", node.get(0));
            return;
        }
        final String name = getString(createShortcutNode, "name");
        if (name == null) {
            log.error("name not specified");
            return;
        }
        final File regionHome = new File(TextUtils.defaultIfNull(getString(createShortcutNode, "regionHome"), new File(BaseBuildUtils.getFewsOCAppData(), name).getPath()));
        final String databaseUrl = getString(createShortcutNode, "databaseUrl");
        if (databaseUrl == null) {
            log.error("databaseUrl not specified");
            return;
        }
        final String clientConfigFileName = getString(createShortcutNode, "clientConfigFileName");
        final String splashName = getString(createShortcutNode, "splashName");
        final boolean atDesktop = "true".equals(getString(createShortcutNode, "atDesktop"));
        final boolean atStartMenu = "true".equals(getString(createShortcutNode, "atStartMenu"));
        final boolean forAllUsers = "true".equals(getString(createShortcutNode, "forAllUsers"));
        final String atDirName = getString(createShortcutNode, "atDir");
        final File atDir = atDirName == null ? null : new File(atDirName);

        final File fewsExecutable = BaseBuildUtils.getFewsExecutable(BaseBuildUtils.getBootBinDir(), false);
        final File splashFile;
        if (splashName == null) {
            splashFile = new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
        } else {
            splashFile = new File(regionHome, splashName);
        }
        final String[] arguments = getArguments(fewsExecutable, new Options(clientConfigFileName, name, regionHome, splashFile, databaseUrl), false);
        if (SystemUtils.IS_MS_WINDOWS)
            createWindowsShortcut(name, fewsExecutable, arguments, regionHome, atDesktop, atStartMenu, false, forAllUsers, atDir);
        else if (SystemUtils.IS_LINUX)
            createLinuxShortcut(name, fewsExecutable, arguments, regionHome, atDesktop, atStartMenu, false);
    }

    private static String getString(final JsonNode node, final String fieldName) {
        JsonNode value = node.get(fieldName);
        if (value == null) return null;
        return value.asText();
    }

    public static void runWithoutExit(final String[] args) throws Exception {
        Arguments.require.equals(0, args.length);
        LogUtils.initConsole();
        MessageResourceBundle.initLocale(false);
        TrustStoreHandler.initOnlyTrustedHostNames();

        final CreateShortcutsDialog dialog = new CreateShortcutsDialog();
        App.setMainWindow(dialog);

        dialog.setLaunchListener(launchDialog -> {
            final Options options = getOptions(dialog);
            if (options == null) return;

            launchFewsInDebug((LaunchInDebugModeDialog) launchDialog, options);
        });

        dialog.setCreateShortcutsListener(() -> {
            try {
                final Options options = getOptions(dialog);
                if (options == null) return;

                createShortcuts(dialog, options);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
        EventQueue.invokeAndWait(() -> dialog.setVisible(true));
        while (dialog.isVisible()) {
            ThreadUtils.sleep(100L);
        }
    }

    private static Options getOptions(CreateShortcutsDialog dialog) throws Exception {
        if (dialog.getCmUrl() != null) return applyCmUrl(dialog);
        if (dialog.getOcUrl() != null) return applyOcUrl(dialog);
        final File configDir = dialog.getClientConfigFile().getParentFile().getCanonicalFile();
        File[] splashFiles = configDir.listFiles((dir, name) -> TextUtils.endsWithIgnoreCase(name, "splash.jpg"));
        final File splash;
        if (splashFiles != null && splashFiles.length > 0) splash = splashFiles[0];
        else splash = new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
        final String shortcutName = configDir.getName().replace('_', ' ').replace('-', ' ');
        return new Options(null, shortcutName, configDir, splash, null);
    }

    private static Options applyCmUrl(final CreateShortcutsDialog dialog) throws Exception {
        try (final ExtendedDataSource ds = DataSourceCastorUtils.createDataSource("Create CM Shortcut", 1, false, true,
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null,
                ConfigFile.NONE, new UrlUserPassword(dialog.getCmUrl()), false)) {
            ds.testConnection();
        }

        final File regionHome = askForShortcutName("Config Manager", dialog, dialog.getCmUrl(), null);

        return new Options(null, regionHome.getName(), regionHome,
                new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg"), dialog.getCmUrl());
    }

    private static Options applyOcUrl(final CreateShortcutsDialog dialog) throws Exception {
        final QuadBox<String[], String[], String[], byte[][]> ocParams = getOCClientConfigFileNamesWithTitlesAndSplashNames(dialog.getOcUrl());
        final String[] clientTypes = ocParams.getValue0();

        final String selectedClientType;
        if (clientTypes.length == 1) selectedClientType = clientTypes[0];
        else
            selectedClientType = (String) JOptionPane.showInputDialog(
                    dialog,
                    "Please select operator client type",
                    "Client Type",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    clientTypes,
                    clientTypes[0]
            );
        if (selectedClientType == null) throw new CanceledByUserInterruption();

        final int index = ObjectArrayUtils.indexOfReference(clientTypes, selectedClientType);
        final String clientConfigFileName = ocParams.getValue1()[index];
        final String splashName = ocParams.getValue2()[index];
        final File regionHome = askForShortcutName(selectedClientType.replace('_', ' ').replace('-', ' '), dialog, dialog.getOcUrl(), clientConfigFileName);
        final File splashFile;
        if (splashName == null) {
            splashFile = new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
        } else {
            splashFile = new File(regionHome, splashName);
            final byte[] splashBytes = ocParams.getValue3()[index];
            FileUtils.writeBytes(splashFile, splashBytes);
        }


        return new Options(clientConfigFileName, regionHome.getName(), regionHome, splashFile, dialog.getOcUrl());
    }

    private static File askForShortcutName(final String defaultShortcutName,
                                           final CreateShortcutsDialog parent,
                                           final String cmOrOcUrl,
                                           final String clientConfigFileName) throws Exception {
        String shortcutName = defaultShortcutName;
        while (true) {
            shortcutName = JOptionPane.showInputDialog(parent, "Enter Shortcut name", shortcutName);
            if (shortcutName == null) throw new CanceledByUserInterruption();
            shortcutName = shortcutName.trim();
            if (shortcutName.isEmpty()) continue;

            final String withoutInvalidChars = FileUtils.replaceInvalidFileNameChars(shortcutName, ' ').trim();
            if (!withoutInvalidChars.equals(shortcutName)) {
                shortcutName = withoutInvalidChars;
                continue;
            }

            final String newSerial = ChecksumUtils.toSha256BinHex(SqlUtils.parse(cmOrOcUrl).getUrl() + clientConfigFileName);
            final File localRegionHome = new File(BaseBuildUtils.getFewsOCAppData(), shortcutName);
            FileUtils.ensureDirExists(localRegionHome);
            final File serialFile = new File(localRegionHome, "serial.txt");
            if (!serialFile.exists()) break;
            final String oldSerial = FileUtils.readText(serialFile);
            if (oldSerial.equals(newSerial)) break;
            final int answer = JOptionPane.showConfirmDialog(parent, shortcutName + " already exists for other configuration. Do you want to delete the old configuration?", "FEWS", JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.NO_OPTION) continue;
            if (answer != JOptionPane.YES_OPTION) throw new CanceledByUserInterruption();
            FileUtils.cleanDir(localRegionHome);
            break;
        }
        File result = new File(BaseBuildUtils.getFewsOCAppData(), shortcutName);
        final String newSerial = ChecksumUtils.toSha256BinHex(SqlUtils.parse(cmOrOcUrl).getUrl() + clientConfigFileName);
        FileUtils.writeText(new File(result, "serial.txt"), newSerial);
        return result;
    }

    private static void createShortcuts(final CreateShortcutsDialog dialog, final Options options) throws Exception {
        final File fewsExecutable = BaseBuildUtils.getFewsExecutable(BaseBuildUtils.getBootBinDir(), false);
        final String[] arguments = getArguments(fewsExecutable, options, false);
        if (SystemUtils.IS_MS_WINDOWS)
            createWindowsShortcut(options.shortcutName, fewsExecutable, arguments, options.regionHome, dialog.isAtDesktop(), dialog.isAtStartMenu(), dialog.isAtRegionHome(), false, null);
        else
            createLinuxShortcut(options.shortcutName, fewsExecutable, arguments, options.regionHome, dialog.isAtDesktop(), dialog.isAtStartMenu(), dialog.isAtRegionHome());
    }

    private static QuadBox<String[], String[], String[], byte[][]> getOCClientConfigFileNamesWithTitlesAndSplashNames(final String url) throws Exception {
        try (final ExtendedDataSource ds = DataSourceCastorUtils.createDataSource("Create OC Shortcut", 1, false, true,
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null,
                ConfigFile.NONE, SqlUtils.parse(url), false)) {
            ds.testConnection();
            final Map<String, CompoundKey<String, String>> activeRootConfigFiles = RootConfigUtils.getActiveRootConfigFiles(ds);

            if (activeRootConfigFiles.isEmpty())
                throw ConfigFile.NONE.error("No root configuration found in the database. Please contact the person who is responsible for uploading the FEWS configuration");
            final LinkedHashSet<String> titles = new LinkedHashSet<>();
            final ArrayBuilder<String> clientConfigFileNameBuilder = Clasz.strings.newArrayBuilder();
            final ArrayBuilder<String> splashNameBuilder = Clasz.strings.newArrayBuilder();
            final ArrayBuilder<byte[]> splashBytesBuilder = Clasz.byteArrays.newArrayBuilder();

            for (Map.Entry<String, CompoundKey<String, String>> entry : activeRootConfigFiles.entrySet()) {
                final String clientConfigFileName = entry.getValue().getKey0();
                if (!TextUtils.endsWithIgnoreCase(clientConfigFileName, "clientConfig.xml")) continue;

                final byte[] clientConfigFileBytes = RootConfigUtils.downloadRootConfigFile(ds, entry.getValue(), IOUtils::readBytes);
                final String clientConfigText = IOUtils.readText(clientConfigFileBytes, clientConfigFileName);

                if (RootConfigUtils.getClientType(new StringReader(clientConfigText), clientConfigFileName) != ClientType.OC) continue;
                final String[] otherRootConfigFileNames = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigText), clientConfigFileName);
                if (otherRootConfigFileNames.length == 0) continue;

                final String title = RootConfigUtils.getTitle(new StringReader(clientConfigText), clientConfigFileName);
                final String shortcutTitle = title == null ? FileUtils.getNameWithoutExt(clientConfigFileName) : title;
                if (!titles.add(shortcutTitle))
                    throw ConfigFile.NONE.error("Invalid configuration.\nTwo active oc clientConfig files with the same title in the database.\nPlease contact the person who is responsible for uploading the FEWS configuration");

                clientConfigFileNameBuilder.add(clientConfigFileName);
                final String splashName = ObjectArrayUtils.getFirst(otherRootConfigFileNames, s -> TextUtils.endsWithIgnoreCase(s, "splash.jpg"));
                splashNameBuilder.add(splashName);
                splashBytesBuilder.add(getSplashBytes(ds, activeRootConfigFiles, splashName, FileUtils.toConfigFile(clientConfigFileName)));
            }

            if (titles.isEmpty())
                throw ConfigFile.NONE.error("OC Client configuration not available or not upgraded to the 2018.02 requirements\n" +
                        "Please contact the person who is responsible for uploading the FEWS configuration\n" +
                        "clientType and otherRootConfigFiles are required elements in the clientConfig.xml since the 2018.02\n" +
                        "https://wiki.example/display/docs/installation-upload-configuration");

            return new QuadBox<>(Clasz.strings.newArrayFrom(titles), clientConfigFileNameBuilder.build(), splashNameBuilder.build(), splashBytesBuilder.build());
        } catch (final SQLLoginCanceledByUserException e) {
            throw new CanceledByUserInterruption();
        }
    }

    private static byte[] getSplashBytes(final ExtendedDataSource ds,
                                         final Map<String, CompoundKey<String, String>> rootConfigFiles,
                                         final String splashName,
                                         final ConfigFile askerConfigFile) throws Exception {
        if (splashName == null) return null;
        final CompoundKey<String, String> fileKey = ObjectUtils.requireNonNull(rootConfigFiles.get(splashName.toUpperCase()),
                askerConfigFile.message("splash %s not uploaded in CM", splashName));
        return RootConfigUtils.downloadRootConfigFile(ds, fileKey, IOUtils::readBytes);
    }

    private static void launchFewsInDebug(LaunchInDebugModeDialog launchOptions, Options options) throws Exception {
        final File fewsExecutable = BaseBuildUtils.getFewsExecutable(BaseBuildUtils.getBootBinDir(), true);
        final String[] arguments = getArguments(fewsExecutable, options, true);

        if (launchOptions.isResetUserSettingsSelected())
            FileUtils.writeText(new File(options.regionHome, "user_settings.ini"), "");

        if (launchOptions.isDeleteRegionHomeCacheSelected())
            FileUtils.deleteIfExists(new File(options.regionHome, "temp/cache"));

        if (launchOptions.isDeleteAllDownloadedBaseBuildsSelected())
            FileUtils.deleteIfExists(new File(BaseBuildUtils.getFewsOCAppData(), "localBaseBuildRepository"));

        if (launchOptions.isDeleteAllDownloadedOCDataSelected())
            deleteAllDownloadedRegionHomes();

        LogUtils.setRootLevel(Level.DEBUG);
        final NativeProcess nativeProcess = new NativeProcess(fewsExecutable, arguments, null, null, true);
        ThreadUtils.newThread(() -> ThreadUtils.waitFor(nativeProcess), "Start up log").start();
    }

    private static void deleteAllDownloadedRegionHomes() throws Exception {
        final File fewsOcAppData = BaseBuildUtils.getFewsOCAppData();
        final File[] ocDirs = fewsOcAppData.listFiles(FileUtils.DIRS);
        if (ocDirs == null) return;
        for (File ocDir : ocDirs) {
            if (ocDir.getName().equals("localBaseBuildRepository")) continue;
            // skip region homes that were in use during the last five minutes
            if (new File(ocDir, "running").lastModified() > System.currentTimeMillis() - 300_000) continue;
            FileUtils.deleteIfExists(ocDir);
        }
    }

    private static String[] getArguments(File exe, final Options options, boolean debugLogging) throws Exception {
        final LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        if (options.clientConfigFileName != null)
            CollectionUtils.extend(properties, "client.config.name", FileUtils.getNameWithoutExt(options.clientConfigFileName));

        FewsSqlUtils.addDatabaseUrlProperty(options.url, properties);
        if (debugLogging) CollectionUtils.extend(properties, "log.debug", "true");
        return BaseBuildUtils.getArguments(
                BaseBuildUtils.getBootBinDir(),
                exe,
                "region.home",
                options.regionHome,
                null,
                "launcher.jsa",
                null,
                FEWS.class,
                Clasz.strings.emptyArray(),
                options.splashFile,
                properties
        );
    }

    public static void findShortcuts(final Set<File> regionHomesToExclude, final ArrayBuilder<File> shortcutFilesBuilder) {
        if (!SystemUtils.IS_MS_WINDOWS) return;
        final File desktopDir = new File(Shell32Util.getFolderPath(16));
        File[] shortcutFiles = desktopDir.listFiles(FileUtils.getExtFilter("lnk"));
        if (shortcutFiles != null)
            ObjectArrayUtils.forEachWhere(shortcutFiles, file -> deduplicate(regionHomesToExclude, file), shortcutFilesBuilder::add);

        final File shortcutDir = new File(Shell32Util.getFolderPath(2), "Delft-FEWS");
        shortcutFiles = shortcutDir.listFiles(FileUtils.getExtFilter("lnk"));
        if (shortcutFiles == null) return;
        ObjectArrayUtils.forEachWhere(shortcutFiles, file -> deduplicate(regionHomesToExclude, file), shortcutFilesBuilder::add);
    }

    private static boolean deduplicate(final Set<File> regionHomesToExclude, final File file) {
        final File regionHome = getRegionHome(file);
        if (regionHome == null) return false;
        return regionHomesToExclude.add(regionHome);
    }

    public static File getRegionHome(final File shortcutFile) {
        if (shortcutFile.getName().equals("Microsoft Edge.lnk")) return null;
        if (shortcutFile.getName().equals("Spotify.lnk")) return null;
        if (shortcutFile.getName().equals("WhatsApp.lnk")) return null;
        try {
            final String cmdArgs = new ShellLink(shortcutFile).getCMDArgs();
            if (cmdArgs == null) return null;
            final String[] cmdArgParts = TextUtils.split(cmdArgs, ' ', '"');
            if (!cmdArgParts[0].startsWith("-Dregion.home=")) return null;
            String regionHomePath = cmdArgParts[0].substring("-Dregion.home=".length());
            if (SystemUtils.IS_MS_WINDOWS && regionHomePath.startsWith("\\") && !regionHomePath.startsWith("\\\\"))
                regionHomePath = SystemUtils.getRequiredEnv("LOCALAPPDATA") + "/fews/" + regionHomePath.substring(1);

            final File regionHome = new File(regionHomePath);
            if (!ObjectArrayUtils.anyMatch(cmdArgParts, s -> s.contains(".url="))) {
                if (!regionHome.exists()) return null;
            }
            return regionHome;
        } catch (Exception e) {
            return null;
        }
    }

    public static void putLnkProperties(final File shortcutFile) {
        assert !SystemUtils.isReleaseMode(FewsShortcutUtils.class);
        try {
            final String cmdArgs = new ShellLink(shortcutFile).getCMDArgs();
            final String[] cmdArgParts = TextUtils.split(cmdArgs, ' ', '"');
            for (String cmdArgPart : cmdArgParts) {
                if (cmdArgPart.startsWith("-D")) {
                    final int i = cmdArgPart.indexOf('=');
                    final String key = cmdArgPart.substring("-D".length(), i);
                    if (System.getProperty(key) == null)
                        System.setProperty(key, cmdArgPart.substring(i + 1));
                }
            }
        } catch (final Exception e) {
            throw new RuntimeException();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("sun.java2d.uiScale.enabled", "true");
        System.setProperty("sun.java2d.uiScale", "1");
        if (SystemUtils.isWsl())
            System.setProperty("awt.useSystemAAFontSettings", "on");

        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
        SystemUtils.fixWslLibraryPath();
        SystemUtils.fixDpiAwareness();
        log = LogManager.getLogger();
    }

    private static final class Options {
        private final String clientConfigFileName;
        private final String shortcutName;
        private final File regionHome;
        private final File splashFile;
        private final String url;

        private Options(String clientConfigFileName, String shortcutName, File regionHome, File splashFile, String url) {
            this.clientConfigFileName = clientConfigFileName;
            this.shortcutName = shortcutName;
            this.regionHome = regionHome;
            this.splashFile = splashFile;
            this.url = url;
        }
    }
}
