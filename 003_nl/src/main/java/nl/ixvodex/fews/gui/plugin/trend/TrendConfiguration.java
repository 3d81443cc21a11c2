package nl.ixvodex.fews.gui.plugin.trend;

import nl.ixvodex.fews.castor.TrendDisplayComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

import org.exolab.castor.xml.ValidationException;

/**
 * Reads the trend configuration from the trend config file.
 * This class uses the TrendDisplayComplexType, which is the castor mapping ComplexType
 * for the trend configuration.
 */

public class TrendConfiguration {

    /**
     * The trend configuration file.
     */
    private ConfigFile configFile;

    /**
     * RegionConfig used to create the trend groups.
     */
    private RegionConfig regionConfig;

    /**
     * TrendDisplayComplexType is the trend configuration file mapping object.
     */
    private TrendDisplayComplexType displayComplexType;

    /**
     * List of TrendGroups :
     * (trend->time series sets for date retrieving) map/list.
     */
    private TrendGroups groups;

    /**
     * The default period length in the past, used in calculating the Ago values.
     */
    private long defaultAgoPeriodLength;

    /**
     * Definition of a value which indicates the threshold line which is visualised within
     * the trend - time serie chart.
     */
    private String defaultThresholdId;

    /**
     * Unmarshals immediately, so every getter is valid after construction; a bad config fails
     * here.
     */
    public TrendConfiguration(ConfigFile configFile, RegionConfig regionConfig)
                                                        throws DataStoreException, ValidationException {
        if(configFile == null) {
            throw new IllegalArgumentException("Argument 'configFile' is null !");
        }
        if(regionConfig == null) {
            throw new IllegalArgumentException("Argument 'regionConfig' is null !");
        }
        this.configFile = configFile;
        // Must be set before unmarshal, which uses it to build the groups.
        this.regionConfig = regionConfig;
        unmarshal(this.configFile);
    }

    /**
     * Returns the file's URL string, not the ConfigFile.
     */
    public String getConfigFile() {
        return configFile.getUrl();
    }

    public String getDisplayName() {
        return displayComplexType.getGeneral().getDisplayName();
    }

    public long getDefaultAgoPeriodLength() {
        return defaultAgoPeriodLength;
    }

    public String getDefaultThresholdId() {
        return defaultThresholdId;
    }

    public TrendGroups getGroups() {
        return groups;
    }

    /**
     * <p>Maps the configFile to the displayComplexType mapping object.</p>
     *
     * <p>Handles all other not castor mapped variables like
     * defaults for ago values and thresholds</p>
     *
     * <p>Creates groups of TimeSerieSet out the
     * trend_groups castor mapping objects</p>
     *
     * <p>At the end it validates groups !</p>
     *
     * @param configFile configFile for the trend ComplexType mapping object
     * @throws DataStoreException could not retrieve the configFiles
     * @throws ValidationException the default threshold id is empty or the groups are invalid
     */
    private void unmarshal(ConfigFile configFile)
                                                throws DataStoreException, ValidationException {
        // create the castor complex type for the trend configuration file.
        TrendDisplayComplexType displayComplexType = (TrendDisplayComplexType)
                                                configFile.unmarshal(TrendDisplayComplexType.class);
        // Kept for getDisplayName, which reads the general section.
        this.displayComplexType = displayComplexType;

        // retrieve default values
        defaultAgoPeriodLength = TrendUtil.getPeriodLength(displayComplexType.getGeneral().getAgoPeriodLength());
        // Trimmed first, so a whitespace-only id counts as empty and is rejected.
        defaultThresholdId = displayComplexType.getGeneral().getThresholdId().trim();
        if(defaultThresholdId.length() < 1) {
            throw new ValidationException("defaultThresholdId is an empty string ! " + getConfigFile());
        }

        // create trend groups with time series sets.
        groups = TrendGroups.createGroupsFromCastor(displayComplexType, regionConfig,
                                            defaultAgoPeriodLength, defaultThresholdId);
        // Runs last, after the defaults the groups depend on are set; a failure aborts the
        // constructor.
        groups.validate();
    }
}
