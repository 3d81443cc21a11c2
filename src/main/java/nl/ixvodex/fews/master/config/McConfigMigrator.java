/*
 * Converts one or more fews.master.mc.conf files, each paired with a template file, into a Master
 * Controller XML configuration written to an output directory, driven from the command line. main
 * sets up the JVM and logging, parses arguments into a migrator, then calls run. run makes two
 * passes over the input files: the first registers every MC id and assigns index numbers, and the
 * second migrates each file through a single shared McConfigOutput. The output object holds the
 * maps built in the first pass, so registration of all files finishes before any migration starts.
 */
package nl.ixvodex.fews.master.config;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.common.commandline.CommandLine;
import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineTool;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.mc.config.McConfigBuilder;
import nl.ixvodex.fews.common.mc.config.McConfigDownloader;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McConfigMigrator implements CommandLineTool<McConfigMigrator> {
    private static final Logger log;

    private final FewsMasterMcConfFile[] fewsMasterMcConfFiles;
    private final File outputDir;
    private final boolean includeDefaults;
    private final boolean downloadScheduling;
    /**
     * Gives each MC name seen a 1-based number in first-registration order; a later registration
     * of the same name keeps the first number.
     */
    private final Map<String, Integer> mcIndexMap = new LinkedHashMap<>();
    /**
     * Maps every MC id to its template MC id and back, so one map serves lookups in both
     * directions.
     */
    private final Map<String, String> mcMap = new LinkedHashMap<>();

    /**
     * Captured at class initialisation, so the duration logged on failure counts from class load,
     * not from the start of run.
     */
    private static final long START_TIME_NANOS;

    static {
        // Console logging is set up here before the logger below is obtained.
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
        log = LogManager.getLogger();
        START_TIME_NANOS = System.nanoTime();
    }

    public McConfigMigrator(FewsMasterMcConfFile[] fewsMasterMcConfFiles, File outputDir, boolean includeDefaults, boolean downloadScheduling) throws Exception {
        this.fewsMasterMcConfFiles = fewsMasterMcConfFiles;
        this.outputDir = outputDir;
        this.includeDefaults = includeDefaults;
        this.downloadScheduling = downloadScheduling;
    }

    /**
     * Records one input file's ids in the shared maps. The template MC id takes the next free
     * index first, then each remote MC named by the file, in the order forEachRemoteMc gives them.
     * Example: with empty maps, template MC A gets 1 and remote MCs B and C get 2 and 3; if the
     * next file's template is B, it keeps 2 and only new names get 4, 5 and so on.
     */
    private void registerMcId(FewsMasterMcConfFile fewsMasterMcConfFile) throws Exception {

        String mcId = fewsMasterMcConfFile.getProperty("mcid", false);
        String templateMcId = fewsMasterMcConfFile.getProperty("mcid", true);

        // map in both directions between the mc id and the template mc id
        mcMap.put(templateMcId, mcId);
        mcMap.put(mcId, templateMcId);

        // size() + 1 is read before the put and is only stored for absent names, so the numbering
        // has no gaps.
        mcIndexMap.putIfAbsent(templateMcId, mcIndexMap.size() + 1);

        fewsMasterMcConfFile.forEachRemoteMc((name, index) -> mcIndexMap.putIfAbsent(name, mcIndexMap.size() + 1));
    }

    /**
     * Builds a pooled data source from the file's URL and user, decrypting the stored password
     * only when one is set; a missing password is passed on as null, together with the connection
     * file's name and the pool settings.
     */
    public static ExtendedDataSource createDataSource(FewsMasterMcConfFile file, int maximumPoolSize, long maxLifetime) throws Exception {
        String url = file.getUrl();
        String user = file.getUser();
        String encryptedPassword = file.getEncryptedPassword();
        return McConfigUtils.createDataSource(url, user, encryptedPassword == null ? null : EncryptionUtils.decrypt(encryptedPassword, "ENCRYPTION_KEY_PLACEHOLDER"),
                file.getDatabaseConnectionFile().getName(), maximumPoolSize, maxLifetime);
    }

    /**
     * Migrates one input file into the shared output: sets the MC id, runs the file migrator,
     * optionally downloads scheduling from the database, then writes the XML file named after the
     * MC id.
     */
    private void migrateFewsMasterMcConfFile(FewsMasterMcConfFile fewsMasterMcConfFile, McConfigOutput mcConfigOutput) throws Exception {
        String templateMcId = fewsMasterMcConfFile.getTemplateMcId();

        // try-with-resources closes the data source after the XML file is written, and also when
        // any step inside throws.
        try (ExtendedDataSource dataSource = createDataSource(fewsMasterMcConfFile, 1, Long.MIN_VALUE)) {
            // Set before the file migrator runs, so the id in the XML and the output file name
            // both refer to this file's template MC.
            mcConfigOutput.setMcId(templateMcId);
            new FewsMasterMcConfFileMigrator(fewsMasterMcConfFile, mcConfigOutput).run();

            if (downloadScheduling) {
                MasterControllersTable masterControllersTable = new MasterControllersTable(dataSource);
                // Only with --downloadScheduling: takes this MC's entry from the MasterControllers
                // table and fills the same MCComplexType through a new builder; ids found in the
                // database are translated by getOutputMcId, which returns the id itself when mcMap
                // has no entry.
                new McConfigDownloader(dataSource, masterControllersTable.get(templateMcId), new McConfigBuilder(mcConfigOutput.getMcComplexType()), mcConfigOutput.includeExamples(), s -> mcConfigOutput.getOutputMcId(s)).run();
            }

            mcConfigOutput.writeMCServerConfigFile();
        }
    }

    /**
     * Registration covers all files before migration, because McConfigOutput receives the maps and
     * the downloader's id translation reads them.
     */
    public void run() throws Exception {
        for (FewsMasterMcConfFile f : fewsMasterMcConfFiles) {
            registerMcId(f);
        }

        // One output object is shared by all files, with singleHost true and useIndex false, so
        // getMCIndexPrefix returns FEWS_MC for every id on this path.
        McConfigOutput mcConfigOutput = new McConfigOutput(outputDir, "mc.xml", true, false, includeDefaults, mcMap, mcIndexMap);

        for (FewsMasterMcConfFile f : fewsMasterMcConfFiles) {
            migrateFewsMasterMcConfFile(f, mcConfigOutput);
        }

        // Writes once more after the loop, using the MC id set by the last migrated file.
        mcConfigOutput.writeMCServerConfigFile();
    }

    /**
     * Keys every entry of the directory by its name, subdirectories included; names are unique
     * within one directory, so no entry replaces another.
     */
    private static Map<String, File> getProcessContextByFilenameMap(File fewsDir) throws Exception {
        Map<String, File> processContextByFileName = new HashMap<>();

        for (File f : fewsDir.listFiles()) {
            processContextByFileName.put(f.getName(), f);
        }

        return processContextByFileName;
    }

    /**
     * Pairs each input file with the template file of the same name, falling back to the input
     * file itself when no template matches. The result is sorted by MC id, so the processing
     * order, and with it the numbers registerMcId assigns, does not depend on HashMap iteration
     * order.
     */
    static FewsMasterMcConfFile[] getFewsMasterMcConfFiles(File fewsMasterMcConfDir, File templateDir, File outputDir) throws Exception {
        Map<String, File> fewsMasterFiles = getProcessContextByFilenameMap(fewsMasterMcConfDir);
        Map<String, File> templateFiles = getProcessContextByFilenameMap(templateDir);

        ArrayBuilder<FewsMasterMcConfFile> fewsMasterMcConfFileArrayBuilder = Clasz.get(FewsMasterMcConfFile.class).newArrayBuilder();
        for (Map.Entry<String, File> entry : fewsMasterFiles.entrySet()) {
            String filename = entry.getKey();
            File fewsMasterMcConfFile = entry.getValue();

            File templateFile = templateFiles.get(filename);
            if (templateFile == null) {
                // The missing-template error is only logged when the input and template
                // directories differ.
                if (!fewsMasterMcConfDir.equals(templateDir)) {
                    log.error("No template file found for " + filename);
                }
                templateFile = fewsMasterMcConfFile;
            }

            fewsMasterMcConfFileArrayBuilder.add(new FewsMasterMcConfFile(fewsMasterMcConfFile, templateFile, outputDir));
        }
        FewsMasterMcConfFile[] fewsMasterMcConfFiles = fewsMasterMcConfFileArrayBuilder.build();

        Arrays.sort(fewsMasterMcConfFiles, (left, right) -> left.getMcId().compareTo(right.getMcId()));

        return fewsMasterMcConfFiles;
    }

    /**
     * Wraps one input file as both its own input and its own template, in a one-element array for
     * the constructor.
     */
    static FewsMasterMcConfFile[] getSingleFewsMasterMcConfFile(File fewsMasterMcConfFile, File outputDir) throws Exception {
        ArrayBuilder<FewsMasterMcConfFile> fewsMasterMcConfFileArrayBuilder = Clasz.get(FewsMasterMcConfFile.class).newArrayBuilder();
        fewsMasterMcConfFileArrayBuilder.add(new FewsMasterMcConfFile(fewsMasterMcConfFile, fewsMasterMcConfFile, outputDir));
        FewsMasterMcConfFile[] fewsMasterMcConfFiles = fewsMasterMcConfFileArrayBuilder.build();

        return fewsMasterMcConfFiles;
    }

    /**
     * Builds the migrator from parsed options. --inputFile, when present, wins over --inputDir and
     * --templateDir; --outputDir defaults to the JVM's working directory, and --templateDir
     * defaults to the input directory, so each file then serves as its own template.
     */
    private static McConfigMigrator createMcConfigMigratorsFromCommandLine(CommandLine<McConfigMigrator> commandLine) throws Exception {
        boolean includeDefaults = commandLine.contains("--includeDefaults");
        boolean downloadScheduling = commandLine.contains("--downloadScheduling");
        CommandLineOption option = commandLine.get("--outputDir");
        File outputDir;
        if (option != null) {
            String[] outputDirNames = option.getArgumentValues();
            // An --outputDir given without a value is rejected here rather than falling back to
            // the working directory.
            if (outputDirNames == null || outputDirNames.length < 1)
                throw new IllegalArgumentException("Missing or argument --outputDir, please specify a directory to write output to");
            outputDir = new File(outputDirNames[0]);
        } else {
            outputDir = new File(System.getProperty("user.dir"));
        }
        option = commandLine.get("--inputFile");
        if (option != null) {
            String[] inputFileNames = option.getArgumentValues();
            File inputFile = new File(inputFileNames[0]);
            log.info(String.format("Processing input file  %s writing output to %s", inputFile, outputDir));
            return new McConfigMigrator(getSingleFewsMasterMcConfFile(inputFile, outputDir), outputDir, includeDefaults, downloadScheduling);
        }
        option = commandLine.get("--inputDir");
        String[] sourceDirNames = option == null ? null : option.getArgumentValues();
        if (sourceDirNames == null)
            throw new IllegalArgumentException("Missing argument --inputDir, please specify a directory containing the fews.master.mc.conf files to migrate");
        File sourceDir = new File(sourceDirNames[0]);
        File templateDir = sourceDir;
        option = commandLine.get("--templateDir");
        // sourceDirNames is reused for the template option's values; sourceDir was already built
        // from it, so the input directory is unaffected.
        if (option != null && (sourceDirNames = option.getArgumentValues()) != null && sourceDirNames.length > 0)
            templateDir = new File(sourceDirNames[0]);
        log.info(String.format("Processing input files from %s using config in %s writing output to %s", sourceDir, templateDir, outputDir));
        return new McConfigMigrator(getFewsMasterMcConfFiles(sourceDir, templateDir, outputDir), outputDir, includeDefaults, downloadScheduling);
    }

    @Override
    public void validate(CommandLineToolAction[] actions) throws Exception {

    }

    /**
     * Declares the accepted options and their short forms; --inputFile, --inputDir, --templateDir,
     * --outputDir and --homeDir each take exactly one value, while --includeDefaults and
     * --downloadScheduling are flags.
     */
    private static CommandLine<McConfigMigrator> createCommandLineInterface() {
        return CommandLine.<McConfigMigrator>newBuilder(
                "\n\n" +
                    "  Usage:\n\n" +
                    "    java -Xms512m -Xmx512m -jar MCConfigMigrator.jar",
                "Debug mode is activated by inserting -DLOG4J_DEBUG=true after the java command, e.g. java -DLOG4J_DEBUG=true\n\n",
                true
        )
            .add("--help", "Prints this message.").setAlternatives("/?", "-h", "-help").build()
            .add("--inputFile", "File fews.master.mc.conf").setArgumentCountRange(1, 1).setAlternatives("-f").build()
            .add("--inputDir", "Directory containing one or more fews.master.mc.conf files. Multiple fews.master.mc.conf files can be used as input by " +
                "using a different prefix before each fews.master.mc.conf file for each Master Controller." ).setArgumentCountRange(1, 1).setAlternatives("-i").build()
            .add("--templateDir", "Optional. Provides default settings for fews.master.mc.conf files").setArgumentCountRange(1, 1).setAlternatives("-t").build()
            .add("--outputDir", "Optional. Specifies where to generate the new Master Controller output files. Defaults to the fewsMcHomeDir").setArgumentCountRange(1, 1).setAlternatives("-o").build()
            .add("--homeDir", "Optional. Overrides the default").setArgumentCountRange(1, 1).setAlternatives("-h").build()
            .add("--includeDefaults", "Fill in values even when they are the default.").asFlag().setAlternatives("-d").build()
            .add("--downloadScheduling", "Reads the FssGroups, WorkflowMappings, " +
                                         "WhatIfScenarios, Tasks, FailoverMode, SynchStatus, FailoverPriorities, EventActionConfigurations, " +
                                         "EventActionConfigurations and EventActionMappings.").asFlag().setAlternatives("-s").build()

            .build();
    }

    /**
     * Parses args against the option set. With --help the help text is logged and validation is
     * skipped; otherwise a validation failure is rethrown as a RuntimeException carrying the
     * message and the full help text. In both cases the migrator is then built from the parsed
     * options.
     */
    private static McConfigMigrator createMCConfigMigratorFromArguments(String... args) throws Exception {

        CommandLine<McConfigMigrator> commandLine = createCommandLineInterface();
        CommandLine<McConfigMigrator> tool = commandLine.createCommandLineTool(args);

        if (tool.contains("--help")) {
            log.info(commandLine.getFullHelpText());
        } else {

            try {
                tool.validate();
            } catch (final Exception e) {
                throw new RuntimeException(String.format("Invalid options specified: %s %s", e.getMessage(), tool.getFullHelpText()));
            }
        }

        return createMcConfigMigratorsFromCommandLine(tool);
    }

    /**
     * Fixes the JVM-wide time zone and headless mode before anything else runs, sets up JDBC and
     * logging to log.txt, then builds and runs the migrator. The exit status becomes 0 only when
     * run returns normally; an Interruption or any Exception leaves it at -1.
     */
    public static void main(String... args) throws Exception {
        // set the default time zone to GMT
        TimeZone.setDefault(TimeZoneUtils.GMT);

        // run without a display
        System.setProperty("java.awt.headless", "true");
        SystemUtils.forceTimeHighResolution();

        int status = -1;
        try {
            // Shuts log4j down when the JVM exits, including through the System.exit below.
            Runtime.getRuntime().addShutdownHook(new Thread(LogManager::shutdown));
            FastLayout.setApplicationInfo(App::getRuntimeInformation);
            FewsSqlUtils.initJdbc();

            File logFile = new File("log.txt");
            LogUtils.init(logFile, 1, true, true);
            // Errors thrown on other threads and not caught there are logged, except Interruption,
            // which is dropped just as in main's own catch.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                if (error instanceof Interruption)
                    return;

                log.error("UnexpectedError {}", error);
            });
            McConfigMigrator configMigrator = createMCConfigMigratorFromArguments(args);

            configMigrator.run();
            status = 0;
        } catch (Interruption e) {
            // ignore
        } catch (Exception e) {
            // Under a unit test the exception propagates so the test fails, instead of only being
            // logged.
            if (SystemUtils.isUnitTestRunning())
                throw e;

            // Logs the elapsed time since class load and the message, with the exception as the
            // last argument so its stack trace is included.
            log.error("{} failed in {} due to {}", McConfigMigrator.class.getSimpleName(), DateUtils.formatDurationNanos(START_TIME_NANOS), e.getMessage(), e);
        } catch (Throwable t) {
            throw t;
        } finally {
            // System.exit is skipped under a unit test so the test JVM keeps running; otherwise
            // the process ends with status 0 or -1.
            if (!SystemUtils.isUnitTestRunning())
                System.exit(status);
        }
    }
}
