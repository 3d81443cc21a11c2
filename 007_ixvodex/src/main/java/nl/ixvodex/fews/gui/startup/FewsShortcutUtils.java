package nl.ixvodex.fews.gui.startup;

import Delft.FEWS;

import com.sun.jna.platform.win32.Shell32Util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import mslinks.ShellLink;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.process.NativeProcess;

import org.apache.logging.log4j.Level;

public final class FewsShortcutUtils {

	static {
		System.setProperty("jna.nounpack", "true");
		System.setProperty("sun.java2d.uiScale.enabled", "true");
		System.setProperty("sun.java2d.uiScale", "1");

		LogUtils.initConsole();
	}

	private FewsShortcutUtils() {
	}

	static void createWindowsShortcut(String shortcutName,
			File targetExe,
			String[] arguments,
			File regionHome,
			boolean directory,
			boolean startMenu,
			boolean copyAtRegionHome) throws Exception {
		ShellLink shellLink = new ShellLink();
		shellLink.setTarget(targetExe.getPath());
		// a region home below %LOCALAPPDATA%\fews is written as a path starting with a single backslash
		String[] shortcutArguments = Clasz.strings.newArrayFromMapped(arguments,
				argument -> tryUseWindowsEnvironmentVariables(argument).replace("-Dregion.home=%LOCALAPPDATA%\\fews\\", "-Dregion.home=\\"));
		shellLink.setCMDArgs(TextUtils.join(shortcutArguments, ' ', '"'));

		Field workingDirFiled = ShellLink.class.getDeclaredField("workingDir");
		workingDirFiled.setAccessible(true);
		shellLink.setWorkingDir(regionHome.getAbsolutePath());
		workingDirFiled.set(shellLink, tryUseWindowsEnvironmentVariables(regionHome.getAbsolutePath()));

		if (startMenu) {
			// 2 = CSIDL_PROGRAMS
			File startMenuDir = new File(Shell32Util.getFolderPath(2), "Delft-FEWS");
			FileUtils.ensureDirExists(startMenuDir);
			shellLink.saveTo(new File(startMenuDir, shortcutName + ".lnk").getPath());
		}
		if (directory) {
			// 16 = CSIDL_DESKTOPDIRECTORY
			shellLink.saveTo(new File(Shell32Util.getFolderPath(16), shortcutName + ".lnk").getPath());
		}
		if (!copyAtRegionHome) {
			return;
		}

		arguments = Clasz.strings.newArrayFromMapped(arguments, argument -> {
			if (argument.startsWith("-W")) {
				return argument;
			}
			return argument.replace(regionHome.getPath(), ".");
		});

		shellLink.setCMDArgs(TextUtils.join(Clasz.strings.newArrayFromMapped(arguments, FewsShortcutUtils::tryUseWindowsEnvironmentVariables), ' ', '"'));
		workingDirFiled.set(shellLink, "");

		if (targetExe.getParentFile().getParentFile().getParentFile().equals(regionHome)) {
			shellLink.setRelativePath("./bin/windows/Delft-Fews.exe");
			shellLink.setTarget("%windir%\\explorer.exe");
			shellLink.setIconLocation(targetExe.getPath());
			shellLink.setCMDArgs(".\\bin\\windows\\Delft-FEWS.exe");
		}

		File lnkFile = new File(regionHome, regionHome.getName() + ".lnk");
		FileUtils.deleteIfExists(lnkFile);
		shellLink.saveTo(lnkFile.getPath());
	}

	private static String tryUseWindowsEnvironmentVariables(String text) {
		String replacedText = text;

		String localAppData = SystemUtils.getenv("LOCALAPPDATA");
		if (localAppData != null) {
			replacedText = replacedText.replace(localAppData, "%LOCALAPPDATA%");
		}
		String userProfile = SystemUtils.getenv("USERPROFILE");
		if (userProfile != null) {
			replacedText = replacedText.replace(userProfile, "%USERPROFILE%");
		}
		String fewsHome = SystemUtils.getenv("FEWS_HOME");
		if (fewsHome != null) {
			replacedText = replacedText.replace(fewsHome, "%FEWS_HOME%");
		}

		return replacedText;
	}

	private static void createLinuxShortcut(String shortcutName,
			File targetExe,
			String[] arguments,
			File regionHome,
			boolean desktop,
			boolean startMenu,
			boolean copyAtRegionHome) throws Exception {
		ArrayBuilder<String> desktopEntryLines = Clasz.strings.newArrayBuilder();
		desktopEntryLines.add("[Desktop Entry]");
		desktopEntryLines.add("# Do not edit the arguments, jvm options should be specified in the clientConfig.xml");
		desktopEntryLines.add("Version=1.0");
		desktopEntryLines.add("Type=Application");
		desktopEntryLines.add("Name=" + shortcutName);
		desktopEntryLines.add("Comment=");

		ArrayBuilder<String> commandBuilder = Clasz.strings.newArrayBuilder();
		commandBuilder.add(targetExe.getPath());
		commandBuilder.addAll(arguments);
		String[] commands = commandBuilder.build();
		commands = Clasz.strings.newArrayFromMapped(commands, element -> !element.contains("*") && !element.contains(" ") ? element : "\"" + element + "\"");

		desktopEntryLines.add("Exec=" + TextUtils.join(commands, ' ', '\0'));
		desktopEntryLines.add("Icon=" + new File(BaseBuildUtils.getBootBinDir(), "linux/fews_large.png"));
		desktopEntryLines.add("Path=" + regionHome);
		desktopEntryLines.add("Categories=GTK;GNOME;Network;Database;");
		desktopEntryLines.add("Terminal=false");
		desktopEntryLines.add("StartupNotify=false");

		File home = new File(System.getProperty("user.home"));

		String desktopEntryText = TextUtils.join(desktopEntryLines.build(), '\n', '\0');
		if (startMenu) {
			writeLinuxShortcutFile(new File(home, ".local/share/applications"), shortcutName, desktopEntryText);
		}
		if (desktop) {
			writeLinuxShortcutFile(new File(home, "Desktop"), shortcutName, desktopEntryText);
		}

		if (!copyAtRegionHome) {
			return;
		}

		commands = Clasz.strings.newArrayFromMapped(commands, command -> command.replace(regionHome.getPath(), "."));
		File shellFile = new File(regionHome, regionHome.getName() + ".sh");
		FileUtils.writeText(shellFile, StandardCharsets.UTF_8,
				"# Do not edit the arguments, jvm options should be specified in the clientConfig.xml\n" +
						TextUtils.join(commands, ' ', '\0'));
		shellFile.setExecutable(true);
	}

	private static void writeLinuxShortcutFile(File applicationsDir, String shortcutName, String text) throws IOException {
		FileUtils.ensureDirExists(applicationsDir);
		File desktopFile = new File(applicationsDir, shortcutName + ".desktop");
		FileUtils.writeText(desktopFile, StandardCharsets.UTF_8, text);
		desktopFile.setExecutable(true);
	}

	public static void main(String[] arguments) {
		try {
			runWithoutExit(arguments);
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(null, ExceptionUtils.getMessage(t));
			t.printStackTrace();
		}
		SystemUtils.exit(0);
	}

	public static void runWithoutExit(String[] arguments) throws Exception {
		Arguments.require.equals(0, arguments.length);

		LogUtils.initConsole();

		SystemUtils.initLookAndFeelManager();
		TrustStoreHandler.initOnlyTrustedHostNames();

		CreateShortcutsDialog createShortcutsDialog = new CreateShortcutsDialog();
		createShortcutsDialog.setLaunchListener(launchInDebugModeDialog -> {
			Options options = getOptions(createShortcutsDialog);
			if (options == null) {
				return;
			}

			launchFewsInDebug(launchInDebugModeDialog, options);
		});
		createShortcutsDialog.setCreateShortcutsListener(() -> {
			Options options = getOptions(createShortcutsDialog);
			if (options == null) {
				return;
			}
			createShortcuts(createShortcutsDialog, options);
		});

		createShortcutsDialog.setVisible(true);
		while (createShortcutsDialog.isVisible()) {
			ThreadUtils.sleep(100L);
		}
	}

	private static Options getOptions(CreateShortcutsDialog createShortcutsDialog) throws Exception {
		if (createShortcutsDialog.getCmUrl() != null) {
			return applyCmUrl(createShortcutsDialog);
		}
		if (createShortcutsDialog.getOcUrl() != null) {
			return applyOcUrl(createShortcutsDialog);
		}
		File regionHome = createShortcutsDialog.getClientConfigFile().getParentFile().getCanonicalFile();
		File[] splashFiles = regionHome.listFiles((dir, name) -> TextUtils.endsWithIgnoreCase(name, "splash.jpg"));
		File splashFile = splashFiles != null && splashFiles.length > 0 ? splashFiles[0]
				: new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
		String shortcutName = regionHome.getName().replace('_', ' ').replace('-', ' ');
		return new Options(null, shortcutName, regionHome, splashFile, null);
	}

	private static Options applyCmUrl(CreateShortcutsDialog createShortcutsDialog) throws Exception {
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
				"Create CM Shortcut",
				1,
				false,
				true,
				new FewsTableModificationTimes(),
				new FewsRemoteDatabaseServerTime(),
				new FewsSqlPreprocessor(),
				null,
				"Create CM Shortcut",
				new UrlUserPassword(createShortcutsDialog.getCmUrl()),
				false)) {
			dataSource.testConnection();
		}

		File regionHome = askForShortcutName("Config Manager", createShortcutsDialog, createShortcutsDialog.getCmUrl(), null);
		File splashFile = new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
		return new Options(null, regionHome.getName(), regionHome, splashFile, createShortcutsDialog.getCmUrl());
	}

	private static Options applyOcUrl(CreateShortcutsDialog createShortcutsDialog) throws Exception {
		QuadBox<String[], String[], String[], byte[][]> titlesAndSplashNames = getOCClientConfigFileNamesWithTitlesAndSplashNames(createShortcutsDialog.getOcUrl());

		String[] clientTypes = titlesAndSplashNames.getValue0();
		String clientType;
		if (clientTypes.length == 1) {
			clientType = clientTypes[0];
		} else {
			clientType = (String) JOptionPane.showInputDialog(createShortcutsDialog, "Please select operator client type", "Client Type",
					JOptionPane.QUESTION_MESSAGE, null, clientTypes, clientTypes[0]);
		}
		if (clientType == null) {
			throw new CanceledByUserInterruption();
		}
		int index = ObjectArrayUtils.indexOfReference(clientTypes, clientType);
		String ocClientConfigFileName = titlesAndSplashNames.getValue1()[index];
		String splashFileName = titlesAndSplashNames.getValue2()[index];

		File regionHome = askForShortcutName(clientType.replace('_', ' ').replace('-', ' '), createShortcutsDialog, createShortcutsDialog.getOcUrl(),
				ocClientConfigFileName);
		File splashFile;
		if (splashFileName == null) {
			splashFile = new File(BaseBuildUtils.getBootBinDir(), "fews-splash.jpg");
		} else {
			splashFile = new File(regionHome, splashFileName);

			FileUtils.writeBytes(splashFile, titlesAndSplashNames.getValue3()[index]);
		}
		return new Options(ocClientConfigFileName, regionHome.getName(), regionHome, splashFile, createShortcutsDialog.getOcUrl());
	}

	private static File askForShortcutName(String defaultShortcutName,
			CreateShortcutsDialog createShortcutsDialog,
			String url,
			String configFile)
			throws Exception {

		File regionHome;
		File serialNumberFile;
		String serialNumber;
		String shortcutName = defaultShortcutName;
		while (true) {
			String inputShortcutName = JOptionPane.showInputDialog(createShortcutsDialog, "Enter Shortcut name", shortcutName);
			if (inputShortcutName == null) {
				throw new CanceledByUserInterruption();
			}
			shortcutName = inputShortcutName.trim();
			if (shortcutName.isEmpty()) {
				continue;
			}
			String replacedShortcutName = FileUtils.replaceInvalidFileNameChars(shortcutName, ' ').trim();
			if (!replacedShortcutName.equals(shortcutName)) {
				shortcutName = replacedShortcutName;
				continue;
			}

			serialNumber = ChecksumUtils.toSha256BinHex(SqlUtils.parse(url).getUrl() + configFile);
			regionHome = new File(BaseBuildUtils.getFewsOCAppData(), shortcutName);
			FileUtils.ensureDirExists(regionHome);

			serialNumberFile = new File(regionHome, "serial.txt");
			if (!serialNumberFile.exists() || FileUtils.readText(serialNumberFile).equals(serialNumber)) {
				break;
			}

			int result = JOptionPane.showConfirmDialog(createShortcutsDialog,
					shortcutName + " already exists for other configuration. Do you want to delete the old configuration?",
					"FEWS", JOptionPane.YES_NO_CANCEL_OPTION);

			if (result == JOptionPane.NO_OPTION) {
				continue;
			}
			if (result != JOptionPane.YES_OPTION) {
				throw new CanceledByUserInterruption();
			}
			FileUtils.cleanDir(regionHome);
			break;
		}
		FileUtils.writeText(serialNumberFile, serialNumber);
		return regionHome;
	}

	private static void createShortcuts(CreateShortcutsDialog createShortcutsDialog, Options options) throws Exception {
		File bootBinDir = BaseBuildUtils.getBootBinDir();
		File executable = BaseBuildUtils.getFewsExecutable(bootBinDir, false);

		String[] arguments = getArguments(executable, options, false);

		if (SystemUtils.IS_MS_WINDOWS) {
			createWindowsShortcut(options.shortcutName, executable, arguments, options.regionHome,
					createShortcutsDialog.isAtDesktop(), createShortcutsDialog.isAtStartMenu(), createShortcutsDialog.isAtRegionHome());
		} else {
			createLinuxShortcut(options.shortcutName, executable, arguments, options.regionHome,
					createShortcutsDialog.isAtDesktop(), createShortcutsDialog.isAtStartMenu(), createShortcutsDialog.isAtRegionHome());
		}
	}

	private static QuadBox<String[], String[], String[], byte[][]> getOCClientConfigFileNamesWithTitlesAndSplashNames(String url)
			throws Exception {
		try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
				"Create OC Shortcut",
				1,
				false,
				true,
				new FewsTableModificationTimes(),
				new FewsRemoteDatabaseServerTime(),
				new FewsSqlPreprocessor(),
				null,
				"Create OC Shortcut",
				SqlUtils.parse(url),
				false)) {
			dataSource.testConnection();

			Map<String, CompoundKey<String, String>> rootConfigFiles = RootConfigUtils.getActiveRootConfigFiles(dataSource);

			if (rootConfigFiles.isEmpty()) {
				throw new Exception("No root configuration found in the database. " +
						"Please contact the person who is responsible for uploading the FEWS configuration");
			}

			Set<String> titles = new LinkedHashSet<>();
			ArrayBuilder<String> clientConfigFileNamesBuilder = Clasz.strings.newArrayBuilder();
			ArrayBuilder<String> splashFileNamesBuilder = Clasz.strings.newArrayBuilder();
			ArrayBuilder<byte[]> splashFilesBuilder = Clasz.byteArrays.newArrayBuilder();
			for (Map.Entry<String, CompoundKey<String, String>> entry : rootConfigFiles.entrySet()) {
				String clientConfigFileName = entry.getValue().getKey0();
				if (TextUtils.endsWithIgnoreCase(clientConfigFileName, "clientConfig.xml")) {
					String fileContents = IOUtils.readText(RootConfigUtils.downloadRootConfigFile(dataSource, entry.getValue()), clientConfigFileName);
					if (RootConfigUtils.getClientType(new StringReader(fileContents), clientConfigFileName) == ClientType.OC) {
						String[] fileNames = RootConfigUtils.getRootConfigFileNames(new StringReader(fileContents), clientConfigFileName);
						if (fileNames.length == 0) {
							continue;
						}
						String title = RootConfigUtils.getTitle(new StringReader(fileContents), clientConfigFileName);
						if (title == null) {
							title = FileUtils.getNameWithoutExt(clientConfigFileName);
						}
						if (!titles.add(title)) {
							throw new Exception("Invalid configuration.\n" +
									"Two active oc clientConfig files with the same title in the database.\n" +
									"Please contact the person who is responsible for uploading the FEWS configuration");
						}
						clientConfigFileNamesBuilder.add(clientConfigFileName);
						String splashFileName = ObjectArrayUtils.getFirst(fileNames, fileName -> TextUtils.endsWithIgnoreCase(fileName, "splash.jpg"));
						splashFileNamesBuilder.add(splashFileName);
						splashFilesBuilder.add(getSplashBytes(dataSource, rootConfigFiles, splashFileName, clientConfigFileName));
					}
				}
			}
			if (titles.isEmpty()) {
				throw new Exception("OC Client configuration not available or not upgraded to the 2018.02 requirements\n" +
						"Please contact the person who is responsible for uploading the FEWS configuration\n" +
						"clientType and otherRootConfigFiles are required elements in the clientConfig.xml since the 2018.02\n" +
						"https://docs.example/display/FEWSDOC/Delft+FEWS+Installation+-+Upload+the+Delft-FEWS+Configuration");
			}
			return new QuadBox<>(Clasz.strings.newArrayFrom(titles), clientConfigFileNamesBuilder.build(), splashFileNamesBuilder.build(), splashFilesBuilder.build());
		} catch (SQLLoginCanceledByUserException e) {
			throw new CanceledByUserInterruption();
		}
	}

	private static byte[] getSplashBytes(ExtendedDataSource dataSource,
			Map<String, CompoundKey<String, String>> rootConfigFiles,
			String splashFileName,
			String clientConfigFileName)
			throws Exception {
		if (splashFileName == null) {
			return null;
		}

		CompoundKey<String, String> rootConfigFile = rootConfigFiles.get(splashFileName.toUpperCase());
		if (rootConfigFile == null) {
			throw new Exception(String.format("Config.Error: %s references not uploaded root config file %s", clientConfigFileName, splashFileName));
		}
		return RootConfigUtils.downloadRootConfigFile(dataSource, rootConfigFile);
	}

	private static void launchFewsInDebug(LaunchInDebugModeDialog dialog, Options options) throws Exception {
		File bootBinDir = BaseBuildUtils.getBootBinDir();
		File executable = BaseBuildUtils.getFewsExecutable(bootBinDir, true);
		String[] arguments = getArguments(executable, options, true);

		if (dialog.isResetUserSettingsSelected()) {
			FileUtils.writeText(new File(options.regionHome, "user_settings.ini"), "");
		}
		if (dialog.isDeleteRegionHomeCacheSelected()) {
			FileUtils.deleteIfExists(new File(options.regionHome, "temp/cache"));
		}
		if (dialog.isDeleteAllDownloadedBaseBuildsSelected()) {
			FileUtils.deleteIfExists(new File(BaseBuildUtils.getFewsOCAppData(), "localBaseBuildRepository"));
		}
		if (dialog.isDeleteAllDownloadedOCDataSelected()) {
			deleteAllDownloadedRegionHomes();
		}
		LogUtils.setRootLevel(Level.DEBUG);
		NativeProcess fews = new NativeProcess(executable, arguments, null, null, true);
		new Thread(() -> {
			ThreadUtils.waitFor(fews);
		}, "Start up log").start();
	}

	private static void deleteAllDownloadedRegionHomes() throws Exception {
		File[] files = BaseBuildUtils.getFewsOCAppData().listFiles(FileUtils.DIRS);
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.getName().equals("localBaseBuildRepository")) {
				continue;
			}

			File runningTxt = new File(file, "running");
			// skip region homes touched during the last 5 minutes
			if (runningTxt.lastModified() > System.currentTimeMillis() - 300000L) {
				continue;
			}
			FileUtils.deleteIfExists(file);
		}
	}

	private static String[] getArguments(File executable, Options options, boolean debug) throws Exception {
		LinkedHashMap<String, String> additionalProperties = new LinkedHashMap<>();
		if (options.clientConfigFileName != null) {
			CollectionUtils.extend(additionalProperties, "client.config.name", FileUtils.getNameWithoutExt(options.clientConfigFileName));
		}
		FewsSqlUtils.addDatabaseUrlProperty(options.url, additionalProperties);
		if (debug) {
			CollectionUtils.extend(additionalProperties, "log.debug", "true");
		}
		return BaseBuildUtils.getArguments(
				BaseBuildUtils.getBootBinDir(),
				executable,
				options.regionHome,
				null,
				"launcher.jsa",
				null,
				FEWS.class,
				Clasz.strings.emptyArray(),
				options.splashFile,
				additionalProperties);
	}

	public static void findShortcuts(Set<File> regionHomesAtDisk, ArrayBuilder<File> shortcutsWithMissingRegionHome) {
		if (SystemUtils.IS_LINUX) {
			return; // only Windows .lnk shortcuts are searched
		}
		// 16 = CSIDL_DESKTOPDIRECTORY
		File desktopDir = new File(Shell32Util.getFolderPath(16));
		File[] desktopShortcuts = desktopDir.listFiles(FileUtils.getExtFilter("lnk"));
		if (desktopShortcuts != null) {
			ObjectArrayUtils.forEachWhere(desktopShortcuts,
					shortcut -> deduplicate(regionHomesAtDisk, shortcut),
					shortcutsWithMissingRegionHome::add);
		}

		// 2 = CSIDL_PROGRAMS
		File programsDir = new File(Shell32Util.getFolderPath(2));
		File[] shortcutsAtApp = new File(programsDir, "Delft-FEWS").listFiles(FileUtils.getExtFilter("lnk"));
		if (shortcutsAtApp != null) {
			ObjectArrayUtils.forEachWhere(shortcutsAtApp,
					shortcut -> deduplicate(regionHomesAtDisk, shortcut),
					shortcutsWithMissingRegionHome::add);
		}
	}

	private static boolean deduplicate(Set<File> regionHomes, File shortcut) {
		File regionHome = getRegionHome(shortcut);
		if (regionHome == null) {
			return false;
		}
		return regionHomes.add(regionHome);
	}

	public static File getRegionHome(File lnk) {
		if (lnk.getName().equals("Microsoft Edge.lnk")) {
			return null;
		}
		if (lnk.getName().equals("Spotify.lnk")) {
			return null;
		}
		if (lnk.getName().equals("WhatsApp.lnk")) {
			return null;
		}
		try {
			ShellLink shellLink = new ShellLink(lnk);
			String[] jvmArguments = TextUtils.split(shellLink.getCMDArgs(), ' ', '"');
			String property = "-Dregion.home=";
			if (!jvmArguments[0].startsWith(property)) {
				return null;
			}
			String path = jvmArguments[0].substring(property.length());
			if (SystemUtils.IS_MS_WINDOWS && path.startsWith("\\") && !path.startsWith("\\\\")) {
				path = SystemUtils.getRequiredEnv("LOCALAPPDATA") + "/fews/" + path.substring(1);
			}
			File dir = new File(path);
			if (ObjectArrayUtils.anyMatch(jvmArguments, line -> line.contains(".url=")) || dir.exists()) {
				return dir;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void putLnkProperties(File lnk) {
		assert !SystemUtils.isReleaseMode(FewsShortcutUtils.class);
		try {
			ShellLink shellLink = new ShellLink(lnk);
			String[] jvmArguments = TextUtils.split(shellLink.getCMDArgs(), ' ', '"');
			for (String jvmArgument : jvmArguments) {
				if (jvmArgument.startsWith("-D")) {
					int equals = jvmArgument.indexOf('=');
					String name = jvmArgument.substring("-D".length(), equals);
					if (System.getProperty(name) == null) {
						System.setProperty(name, jvmArgument.substring(equals + 1));
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
