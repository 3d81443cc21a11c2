/*
 * Finds the default SystemMonitorDisplay file in the DisplayConfigurations table and parses it
 * without schema validation. It then converts the import-status section into a default
 * TimeThresholds and a per-dataFeedId map of TimeThresholds. The constructor does all the work and
 * sets the availability flag only when both were built; a missing file, a missing import-status
 * section or any invalid threshold leaves it false. The private helpers read the shared configFile
 * and displayComplexType fields, so they may run only after the file has been found and
 * unmarshalled.
 */
package nl.ixvodex.fews.common.ws.importstatus;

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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Parses the SystemMonitorDisplay.xml Configuration file and extracts data needed for the importStatus service.
 */
public final class ImportStatusConfiguration {

    private static final Logger log = LogManager.getLogger();
    /**
     * Becomes true only after both the default and the extra thresholds were created without
     * error.
     */
    private boolean importStatusConfigAvailable = false;
    private CommonConfigFile configFile = null;
    private SystemMonitorDisplayComplexType displayComplexType;
    private TimeThresholds defaultTimeThresholds = null;
    private Map<String, TimeThresholds> extraTimeThresholds = null;

    /**
     * Constructor.
     *
     * @param extendedDataSource containing DataSource.
     * @throws SQLException        SQLException.
     * @throws MarshalException    MarshalException.
     * @throws ValidationException ValidationException.
     */
    public ImportStatusConfiguration(ExtendedDataSource extendedDataSource)
            throws SQLException, MarshalException, ValidationException {

        if (extendedDataSource == null) {
            throw new IllegalArgumentException("Argument 'dataSource' is null !");
        }
        // Find the configuration file.
        ConfigFilesTable configFilesTable = new ConfigFilesTable(extendedDataSource, "DisplayConfigurations");
        // The first default file with the exact id wins, and any later file with the same id is
        // ignored.
        for (CommonConfigFile f : configFilesTable.getDefaults()) {
            // Get file with corresponding id.
            if ("SystemMonitorDisplay".equals(f.getId())) {
                configFile = f;
                break;
            }
        }
        // No matching file means the constructor returns quietly and the configuration stays
        // unavailable.
        if (configFile == null) {
            return;
        }
        displayComplexType = unmarshal(configFile);
        if (displayComplexType == null) {
            return;
        }
        // Without an import-status section nothing is built and the flag stays false; this is not
        // treated as an error.
        if (displayComplexType.getImportStatus() != null) {
            defaultTimeThresholds = createDefaultTimeThresholds();
            // Null means a conversion failed or the periods were not ascending, which
            // createTimeThresholds has already logged.
            if (defaultTimeThresholds == null) {
                return;
            }
            extraTimeThresholds = createExtraTimeThresholds();
            if (extraTimeThresholds == null) {
                return;
            }
            importStatusConfigAvailable = true;
        }
    }

    public boolean isImportStatusConfigAvailable() {
        return importStatusConfigAvailable;
    }

    public TimeThresholds getDefaultTimeThresholds() {
        return defaultTimeThresholds;
    }

    public Map<String, TimeThresholds> getExtraTimeThresholds() {
        // ImportStatusUtil calls this only after isImportStatusConfigAvailable returned true, when
        // the map has been built.
        return ObjectUtils.unsafe(extraTimeThresholds);
    }

    private static SystemMonitorDisplayComplexType unmarshal(CommonConfigFile configFile) throws MarshalException, ValidationException {
        String displayConfigXml;
        // Reads the whole file as text; any failure while opening, reading or closing becomes an
        // IllegalStateException that escapes the constructor.
        try (FastBufferedInputStream is = configFile.getRawStream()) {
            displayConfigXml = IOUtils.readText(is, "systemMonitorDisplay.xml");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return CastorUtils.unmarshallSkipValidation(
                displayConfigXml, "systemMonitorDisplay.xml",
                SystemMonitorDisplayComplexType.class);
    }

    private TimeThresholds createDefaultTimeThresholds() {
        // Relies on the import-status section having a default time threshold element; this runs
        // only after the constructor checked that the section exists.
        TimeThresholdComplexType[] defaultTimeThresholdTypes = displayComplexType.getImportStatus().getDefaultTimeThreshold().getTimeThreshold();
        return createTimeThresholds(defaultTimeThresholdTypes);
    }

    private Map<String, TimeThresholds> createExtraTimeThresholds() {
        boolean ok = true;
        Map<String, TimeThresholds> result = new HashMap<>();
        ExtraTimeThresholdComplexType[] extraTimeThresholds = displayComplexType.getImportStatus().getExtraTimeThreshold();
        // An empty array skips the loop and yields an empty, non-null map, so having no per-feed
        // thresholds still counts as valid.
        if (extraTimeThresholds.length > 0) {
            for (ExtraTimeThresholdComplexType extra : extraTimeThresholds) {
                String dataFeedId = extra.getDataFeedId();
                // Blank ids such as " " abort the whole map, and a null id would throw here
                // instead.
                if (dataFeedId.trim().isEmpty()) {
                    log.error("%s : dataFeedId is empty !", configFile.getDescription());
                    ok = false;
                    break;
                }
                TimeThresholds timeThresholds = createTimeThresholds(extra.getTimeThreshold());
                if (timeThresholds == null) {
                    ok = false;
                    break;
                }
                // put replaces any earlier entry, so for a duplicate dataFeedId the last one in
                // the file wins.
                result.put(dataFeedId, timeThresholds);
            }
        }
        // One bad entry discards the map built so far, so the constructor receives null and keeps
        // the configuration unavailable.
        if (!ok) {
            result = null;
        }
        return result;
    }

    /**
     * The i-th period length and the i-th color both come from the i-th XML element, so
     * TimeThresholds pairs them by index.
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
            // For example, 1h, 6h and 24h pass, while 24h followed by 6h fails and null is
            // returned after logging.
            if (LongArrayUtils.isAscending(periodLengths, 0, periodLengths.length)) {
                timeThresholds = new TimeThresholds(periodLengths, colors);
            } else {
                log.error(configFile.getDescription() + " :   lastImportTimeThreshold - periodLength's should be ascending !");
            }
        } catch (Exception e) {
            // Conversion errors are logged with the file's description and swallowed, so the
            // caller sees null rather than an exception.
            log.error("%s :%n%s", configFile.getDescription(), e);
        }

        return timeThresholds;
    }
}
