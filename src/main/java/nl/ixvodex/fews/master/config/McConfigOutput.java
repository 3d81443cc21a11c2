/*
 * Collects the Master Controller configuration for one or more MCs in a single MCComplexType and
 * writes it as XML, plus setenv files in Windows batch, Bash and systemd formats. The caller sets
 * the current MC id with setMcId before filling and writing; that id names the XML file and fills
 * the setenv content. The id maps passed in translate template MC ids to output ids and to
 * index-numbered property prefixes. Synch profiles are deduplicated here, so MCs with equal
 * settings share one profile id.
 */
package nl.ixvodex.fews.master.config;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.config.McConfigBuilder;
import nl.ixvodex.fews.master.config.envwriters.BashEnvWriter;
import nl.ixvodex.fews.master.config.envwriters.BatchEnvWriter;
import nl.ixvodex.fews.master.config.envwriters.EnvWriter;
import nl.ixvodex.fews.master.config.envwriters.SystemdEnvWriter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McConfigOutput {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared by every MC migrated through this object; McConfigBuilder and callers of
     * getMcComplexType all write into this same instance.
     */
    private final MCComplexType mcComplexType = new MCComplexType();
    private final File outputDir;
    private final String filename;
    private final boolean singleHost;
    private final boolean useIndex;
    private final boolean includeExamples;
    private final Map<String, String> mcMap;
    private final Map<String, Integer> mcIndexMap;
    private final McConfigBuilder mcConfigBuilder;

    private final Set<McSynchProfile> synchProfiles = new LinkedHashSet<>();
    /**
     * Null until setMcId is called; the XML file name and the setenv files use the value as is.
     */
    private String mcId = null;

    public McConfigOutput(File outputDir, String filename, boolean singleHost, boolean useIndex, boolean includeExamples, Map<String, String> mcMap, Map<String, Integer> mcIndexMap) {
        this.outputDir = outputDir;
        this.filename = filename;
        this.singleHost = singleHost;
        this.useIndex = useIndex;
        this.includeExamples = includeExamples;
        this.mcMap = mcMap;
        this.mcIndexMap = mcIndexMap;

        // Every configuration starts with this JVM heap option.
        mcComplexType.addJvmOption("-Xmx1024m");

        mcConfigBuilder = new McConfigBuilder(mcComplexType);
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
        this.mcComplexType.setMcId(mcId);
    }

    /**
     * The URL line is written unconditionally, while user and password lines appear only when
     * those values are non-null; prefix FEWS_MC, for example, gives FEWS_MC_DATABASE_URL.
     */
    private static void writeDatabaseConnection(EnvWriter envWriter, String url, String user, String encryptedPassword, String description, String prefix) throws Exception {
        envWriter.writeComment(description);
        envWriter.writeProperty(prefix + "_DATABASE_URL", url);
        if (user != null) {
            envWriter.writeProperty(prefix + "_DATABASE_USER", user);
        }
        if (encryptedPassword != null) {
            envWriter.writeProperty(prefix + "_DATABASE_ENCRYPTED_PASSWORD", encryptedPassword);
        }
    }

    /**
     * Writes the fixed header as comment lines, then the file type and purpose, the MC home
     * directory and the database connection under this MC's property prefix.
     */
    private void writeSetenv(FewsMasterMcConfFile fewsMasterMcConfFile, EnvWriter envWriter, String mcHomeDir, String fileType) throws Exception {
        // Windows line separator; the header split below also accepts plain \n
        final String newLine = "\r\n";

        String header =
            "================================================================" + newLine +
                "  Delft FEWS" + newLine +
                "  ================================================================" + newLine +
                "  Project Info:  http://www.fews-vendor.example/soft/fews/index.html" + newLine +
                "  Project Lead:  Alex Sample (alex.sample@mail.example)" + newLine +
                " " + newLine +
                "  (C) Copyright 2003, by Sample Water Institute" + newLine +
                "                         P.O. Box 000" + newLine +
                "                         0000 XX  Sampletown" + newLine +
                "                         Exampleland" + newLine +
                "                         http://www.fews-vendor.example" + newLine +
                " " + newLine +
                "  DELFT-FEWS is a sophisticated collection of modules designed" + newLine +
                "  for building a FEWS customised to the specific requirements" + newLine +
                "  of individual agencies. An open modelling approach allows users" + newLine +
                "  to add their own modules in an efficient way.";
        // Empty header lines are written as a single space.
        for (String line : header.split("\\r?\\n")) {
            envWriter.writeComment(line.isEmpty() ? " " : line);
        }

        envWriter.writeComment(newLine);
        envWriter.writeComment(fileType);
        envWriter.writeComment("Sets environment variables for " + mcId + " launcher service." + newLine);

        envWriter.writeProperty("FEWS_MC_HOME_DIR", mcHomeDir);

        String url = fewsMasterMcConfFile.getUrl();
        String user = fewsMasterMcConfFile.getUser();
        String encryptedPassword = fewsMasterMcConfFile.getEncryptedPassword();

        // With useIndex false this is FEWS_MC; otherwise an MC with index 2 gets FEWS_MC_INDEX_2,
        // which produces FEWS_MC_INDEX_2_DATABASE_URL.
        String prefix = getMCIndexPrefix(mcId);

        writeDatabaseConnection(envWriter, url, user, encryptedPassword, mcId, prefix);
    }

    /**
     * Writes setenv.bat, setenv.sh and setenv into outputDir. In single-host mode all three point
     * to the shared mcs directory; otherwise the MC id is appended, e.g. mcId MC01 gives
     * /opt/fews/mc/mcs/MC01. Each writer is closed before the next file is opened.
     */
    void createSetenv(FewsMasterMcConfFile fewsMasterMcConfFile) throws Exception {

        try (final BatchEnvWriter envWriter = new BatchEnvWriter(new File(outputDir, "setenv.bat"))) {
            writeSetenv(fewsMasterMcConfFile, envWriter, singleHost ? "d:/fews/mc/mcs/" : "d:/fews/mc/mcs/" + mcId, "Windows batch file");
        }

        String mcHomeDir = singleHost ? "/opt/fews/mc/mcs/" : "/opt/fews/mc/mcs/" + mcId;

        try (final BashEnvWriter envWriter = new BashEnvWriter(new File(outputDir, "setenv.sh"))) {
            writeSetenv(fewsMasterMcConfFile, envWriter, mcHomeDir,"Bash script");
        }

        try (final SystemdEnvWriter envWriter = new SystemdEnvWriter(new File(outputDir, "setenv"))) {
            writeSetenv(fewsMasterMcConfFile, envWriter, mcHomeDir,"systemd properties file");
        }
    }

    /**
     * Ids without an entry in mcMap are returned unchanged.
     */
    public String getOutputMcId(String templateMcId) {
        String outputMcId = mcMap.get(templateMcId);
        if (outputMcId == null) {
            return templateMcId;
        }
        return outputMcId;
    }

    public boolean includeExamples() {
        return includeExamples;
    }

    public boolean useIndex() {
        return useIndex;
    }

    /**
     * Falls back to FEWS_MC both when indexing is off and when the id has no index.
     */
    public String getMCIndexPrefix(String templateMcId) {
        if (!useIndex) {
            return "FEWS_MC";
        }
        Integer mcIndex = mcIndexMap.get(templateMcId);

        return mcIndex == null ? "FEWS_MC" : "FEWS_MC_INDEX_" + mcIndex;
    }

    public void setTaskRunMaxLateTime(TimeSpanComplexType timeSpanComplexType) {
        mcConfigBuilder.getTaskRunDispatcherComplexType().setTaskRunMaxLateTime(timeSpanComplexType);
    }

    public void writeMCServerConfigFile() throws Exception {
        // E.g. mcId MC01 with filename mc.xml gives MC01_mc.xml.
        String outputFileName = mcId + "_" + filename;
        StringWriter stringWriter = new StringWriter();

        // Marshalled into memory first, so the file is only written once marshalling has
        // succeeded.
        CastorUtils.marshal(stringWriter, outputFileName, mcComplexType, "mc", "mc.xsd");
        stringWriter.flush();

        FileUtils.writeText(new File(outputDir, outputFileName), stringWriter.toString());
    }

    public String getMcId() {
        return mcId;
    }

    public MCComplexType getMcComplexType() {
        return mcComplexType;
    }

    /**
     * Returns a shared profile for these settings, creating one only when no equal profile exists.
     * Both arrays are sorted in place, so the caller's arrays are reordered and element order does
     * not affect matching. A status-only request ignores the config flag and synch levels, so all
     * status-only requests with the same excluded tables match. New profiles are numbered by set
     * size, e.g. the third distinct one is synchProfile2.
     */
    public McSynchProfile getMcSynchProfileInstance(boolean statusOnly, boolean configEnabled, int[] timeSeriesSynchLevels, String[] excludedTablenames) {
        Arrays.sort(timeSeriesSynchLevels);
        Arrays.sort(excludedTablenames);

        if (statusOnly) {
            configEnabled = false;
            timeSeriesSynchLevels = Clasz.ints.emptyArray();
        }
        // Settings equal to DEFAULT return it without adding it to the set, so it never receives a
        // synchProfile id.
        if (McSynchProfile.DEFAULT.equals(statusOnly, configEnabled, timeSeriesSynchLevels, excludedTablenames)) {
            return McSynchProfile.DEFAULT;
        }

        // McSynchProfile does not override equals(Object), so the set cannot find matches by
        // settings; this loop compares them one profile at a time.
        for (McSynchProfile syncProfile : synchProfiles) {
            if (syncProfile.equals(statusOnly, configEnabled, timeSeriesSynchLevels, excludedTablenames)) {
                return syncProfile;
            }
        }

        McSynchProfile syncProfile = new McSynchProfile("synchProfile" + synchProfiles.size(), statusOnly, configEnabled, timeSeriesSynchLevels, excludedTablenames);
        synchProfiles.add(syncProfile);

        return syncProfile;
    }

    /**
     * Visits profiles in id order. Ids compare as strings, so synchProfile10 comes before
     * synchProfile2 once there are more than ten.
     */
    public void forEachMcSynchProfile(Consumer<McSynchProfile, Error> consumer) {
        McSynchProfile[] mcSynchProfiles = Clasz.get(McSynchProfile.class).newArrayFrom(synchProfiles);
        Arrays.sort(mcSynchProfiles, (first, second) -> {
            if (first == second) {
                return 0;
            }
            return first.getId().compareTo(second.getId());
        });
        for (McSynchProfile mcSynchProfile : mcSynchProfiles) {
            consumer.accept(mcSynchProfile);
        }
    }
}
