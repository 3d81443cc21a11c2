/*
 * Loads the trend display configuration from a config file and exposes its display name, default
 * ago period, default threshold id and trend groups. The constructor rejects null arguments and
 * unmarshals at once, so every getter reads state fixed at construction. A parse or validation
 * failure surfaces as an exception from the constructor instead of leaving a half-built object.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import nl.ixvodex.fews.castor.TrendDisplayComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

import org.exolab.castor.xml.ValidationException;

/**
 * <p>Description: Handling of the configuration of the Trenddisplay.</p>
 */
public class TrendConfiguration
{
	private ConfigFile configFile;

	private RegionConfig regionConfig;

	private TrendDisplayComplexType displayComplexType;

	private TrendGroups groups;

	private long defaultAgoPeriodLength;

	private String defaultThresholdId;

	public TrendConfiguration(ConfigFile configFile, RegionConfig regionConfig) throws DataStoreException, ValidationException
	{
		super();
		if (configFile == null)
			throw new IllegalArgumentException("Argument 'configFile' is null !");
		if (regionConfig == null)
			throw new IllegalArgumentException("Argument 'regionConfig' is null !");
		this.configFile = configFile;
		this.regionConfig = regionConfig;

		// Must run after both fields are assigned, because building the groups in unmarshal reads
		// regionConfig.
		unmarshal(this.configFile);
	}

	public String getConfigFile()
	{
		return this.configFile.getUrl();
	}

	public String getDisplayName()
	{
		return this.displayComplexType.getGeneral().getDisplayName();
	}

	public long getDefaultAgoPeriodLength()
	{
		return this.defaultAgoPeriodLength;
	}

	public String getDefaultThresholdId()
	{
		return this.defaultThresholdId;
	}

	public TrendGroups getGroups()
	{
		return this.groups;
	}

	private void unmarshal(ConfigFile configFile) throws DataStoreException, ValidationException
	{
		// unmarshal castor file ...
		TrendDisplayComplexType displayComplexType = configFile.unmarshal(TrendDisplayComplexType.class);
		this.displayComplexType = displayComplexType;
		// The default ago period and threshold id are derived before the groups because
		// createGroupsFromCastor receives them as the groups' defaults.
		this.defaultAgoPeriodLength = TrendUtil.getPeriodLength(displayComplexType.getGeneral().getAgoPeriodLength());

		this.defaultThresholdId = displayComplexType.getGeneral().getThresholdId().trim();
		// A threshold id that is blank after trimming, such as "  ", is rejected, and the message
		// carries the file's URL.
		if (this.defaultThresholdId.length() < 1)
			throw new ValidationException("defaultThresholdId is an empty string ! " + this.getConfigFile());

		// Build groups
		this.groups =
				TrendGroups.createGroupsFromCastor(this.displayComplexType, this.regionConfig, this.defaultAgoPeriodLength,
						this.defaultThresholdId);

		groups.validate(); // Validate after init of all groups and timeseriessets
	}

}
