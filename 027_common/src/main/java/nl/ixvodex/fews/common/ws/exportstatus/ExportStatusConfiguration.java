/*
 * Loads the default display configuration file with id SystemMonitorDisplay from the
 * DisplayConfigurations config-files table and parses it into a SystemMonitorDisplayComplexType.
 * It then turns the export-status section into a default TimeThresholds plus a map from data feed
 * id to per-feed TimeThresholds. All of this happens in the constructor, which stops at the first
 * missing or invalid piece and leaves the availability flag false, so callers must check
 * isExportStatusConfigurationAvailable before using the thresholds. The helpers share the
 * configFile and displayComplexType fields, so the file must be found and unmarshalled before any
 * threshold is built.
 */
package nl.ixvodex.fews.common.ws.exportstatus;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.castor.TimeThresholdComplexType;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.CommonConfigFile;
import nl.ixvodex.fews.common.tables.ConfigFilesTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Parses the SystemMonitorDisplay.xml Configuration file and extracts data needed for the exportStatus service.
 */
class ExportStatusConfiguration {

    private static final Logger log = LogManager.getLogger();

    /**
     * Name handed to IOUtils.readText and to the Castor unmarshaller when the file content is read
     * and parsed.
     */
    private static final String SYSTEM_MONITOR_DISPLAY_FILE = "systemMonitorDisplay.xml";

    /**
     * Set true only as the last step of the constructor, after both default and extra thresholds
     * were built; every early return leaves it false.
     */
    private boolean exportStatusConfigurationAvailable = false;
    /**
     * Also read by the threshold helpers, which pass it to the Castor conversions and use its
     * description in log messages.
     */
    private CommonConfigFile configFile = null;
    private SystemMonitorDisplayComplexType displayComplexType;
    private TimeThresholds defaultTimeThresholds = null;
    private Map<String, TimeThresholds> extraTimeThresholds = null;

    /**
     * Constructor.
     *
     * @param extendedDataSource extended DataSource.
     * @throws SQLException        SQLException.
     * @throws MarshalException    MarshalException.
     * @throws ValidationException ValidationException.
     */

    ExportStatusConfiguration(ExtendedDataSource extendedDataSource)
            throws SQLException, MarshalException, ValidationException {

        if (extendedDataSource == null) {
            throw new IllegalArgumentException("Argument 'extendedDataSource' is null !");
        }

        // Find the configuration file.
        ConfigFilesTable configFilesTable = new ConfigFilesTable(extendedDataSource, "DisplayConfigurations");

        configFile = findSystemMonitorDisplayConfigFile(configFilesTable);
        // No SystemMonitorDisplay file among the defaults is not an error; the configuration
        // simply stays unavailable.
        if (configFile == null) return;

        displayComplexType = unmarshal(configFile);
        if (displayComplexType == null) return;
        // A display file without an export-status section also leaves the configuration
        // unavailable, without logging anything.
        if (displayComplexType.getExportStatus() == null) return;

        defaultTimeThresholds = createDefaultTimeThresholds();
        // Null here means a period or color conversion failed or the periods were not ascending;
        // createTimeThresholds has already logged why.
        if (defaultTimeThresholds == null) return;

        extraTimeThresholds = createExtraTimeThresholds();
        // Null means one extra-threshold entry had a blank dataFeedId or invalid thresholds, and
        // that single bad entry disables the whole export-status configuration.
        if (extraTimeThresholds == null) return;

        exportStatusConfigurationAvailable = true;
    }

    /**
     * Scans the table's default files in order and returns the first whose id matches exactly and
     * case-sensitively, or null if none does.
     */
    private static CommonConfigFile findSystemMonitorDisplayConfigFile(ConfigFilesTable configFilesTable) throws SQLException {
        CommonConfigFile[] defaults = configFilesTable.getDefaults();
        for (CommonConfigFile configFile : defaults) {
            String id = configFile.getId();
            if ("SystemMonitorDisplay".equals(id)) return configFile;
        }
        return null;
    }

    private static SystemMonitorDisplayComplexType unmarshal(CommonConfigFile configFile)
            throws MarshalException, ValidationException {
        String xmlString;

        // try-with-resources closes the stream even when reading the text fails.
        try (FastBufferedInputStream is = configFile.getRawStream()) {

            if (is == null) {
                throw new IllegalStateException("Input stream is null");
            }

            xmlString = IOUtils.readText(is, SYSTEM_MONITOR_DISPLAY_FILE);
        } catch (Exception e) {
            // Any read failure, including the null-stream case thrown just above, becomes an
            // unchecked IllegalStateException that escapes the constructor instead of leaving the
            // configuration merely unavailable.
            throw new IllegalStateException(e);
        }

        // Parsing skips schema validation; MarshalException and ValidationException from
        // CastorUtils propagate to the constructor's caller.
        return CastorUtils.unmarshallSkipValidation(
                xmlString, SYSTEM_MONITOR_DISPLAY_FILE, SystemMonitorDisplayComplexType.class);

    }

    private TimeThresholds createDefaultTimeThresholds() {
        // Assumes the export-status section has a default time threshold element; this runs only
        // after the constructor checked that getExportStatus is non-null.
        TimeThresholdComplexType[] defaultTimeThresholdTypes =
                displayComplexType.getExportStatus().getDefaultTimeThreshold().getTimeThreshold();
        return createTimeThresholds(defaultTimeThresholdTypes);
    }

    private Map<String, TimeThresholds> createExtraTimeThresholds() {
        Map<String, TimeThresholds> dataFeedId2TimeThresholds = new HashMap<>();
        ExtraTimeThresholdComplexType[] extraTimeThresholdComplexTypes =
                displayComplexType.getExportStatus().getExtraTimeThreshold();

        // On failure the partly filled map is dropped and null returned, so the constructor
        // aborts.
        if (!collateTimeThresholds(dataFeedId2TimeThresholds, extraTimeThresholdComplexTypes)) {
            dataFeedId2TimeThresholds = null;
        }

        return dataFeedId2TimeThresholds;
    }

    private boolean collateTimeThresholds(
            Map<String, TimeThresholds> dataFeedId2TimeThresholds,
            ExtraTimeThresholdComplexType[] extraTimeThresholdComplexTypes) {

        // Stops at the first bad entry; entries before it are already in the map, but the caller
        // then discards the whole map.
        for (ExtraTimeThresholdComplexType extraTimeThresholdType : extraTimeThresholdComplexTypes) {
            String dataFeedId = extraTimeThresholdType.getDataFeedId();
            // Whitespace-only ids count as empty, so "  " is rejected; a null id would throw here
            // instead.
            if (dataFeedId.trim().isEmpty()) {
                log.error("%s : dataFeedId is empty !", configFile.getDescription());
                return false;
            }

            TimeThresholds timeThresholds = createTimeThresholds(extraTimeThresholdType.getTimeThreshold());

            if (timeThresholds == null) {
                return false;
            }

            // For duplicate dataFeedIds the remapping function keeps the newer value, so with two
            // entries for feed "A" the later one in the file wins.
            dataFeedId2TimeThresholds.merge(dataFeedId, timeThresholds, (tt1, tt2) -> tt2);
        }
        return true;
    }

    /**
     * Builds parallel arrays where index i of the periods and of the colors both come from the
     * i-th XML element, so TimeThresholds pairs each period with its color by position.
     */
    private TimeThresholds createTimeThresholds(TimeThresholdComplexType[] timeThresholdTypes) {

        TimeThresholds timeThresholds = null;
        int numberOfItems = timeThresholdTypes.length;

        try {
            long[] periodLengths = new long[numberOfItems];
            Color[] colors = new Color[numberOfItems];

            for (int i = 0; i < numberOfItems; i++) {
                TimeThresholdComplexType tt = timeThresholdTypes[i];
                periodLengths[i] = CastorUtils.getRelativeTimeFromCastor(tt.getPeriodLength(), configFile);
                colors[i] = CastorUtils.createColorFromCastor(tt.getColor(), configFile);
            }
            // For example, periods of 1h, 6h and 24h are accepted, while 6h followed by 1h is
            // rejected and null is returned after logging.
            if (LongArrayUtils.isAscending(periodLengths, 0, periodLengths.length)) {
                timeThresholds = new TimeThresholds(periodLengths, colors);
            } else {
                log.error("%s :   lastImportTimeThreshold - periodLength's should be ascending !", configFile.getDescription());
            }
        } catch (Exception e) {
            // Any conversion exception is logged with the file description and swallowed, so the
            // caller sees null rather than an exception.
            log.error("%s :%n%s", configFile.getDescription(), e);
        }

        return timeThresholds;
    }

    final boolean isExportStatusConfigurationAvailable() {
        return exportStatusConfigurationAvailable;
    }

    public final TimeThresholds getDefaultTimeThresholds() {
        return defaultTimeThresholds;
    }

    final Map<String, TimeThresholds> getExtraTimeThresholds() {
        // Returns a fresh HashMap copy so callers can change it without touching this object's
        // map; ExportStatusUtil calls it only after the availability check passed.
        return new HashMap<>(extraTimeThresholds);
    }
}
