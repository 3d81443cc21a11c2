/*
 * Records one forecast run of a zip archive: workflow and scenario ids, a time zero, version
 * strings, a date span, crossing counts and a map of extra metadata values keyed by MetadataKey.
 * Lookups by plain key name work because MetadataKey equality and hashing use only its mdKey, so a
 * fresh key carrying just that name matches a stored one.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ForecastRun implements Serializable {
	private static final long serialVersionUID = -3300251328614570918L;

	private Integer _forecastRunId;

	private Date _startDate;
	private Date _endDate;
	private Integer _crossingEventsSimulated;
	private Integer _crossingEventsExternal;
	
	private String _workflowId;
	private String _whatIfScenarioId;
	private Date _time0;
	private String _buildVersion;
	private String _configurationVersion;
	private String _jreVersion;
	/**
	 * Starts as an empty HashMap; setMetadataValues can swap in another map, and passing null
	 * there makes later setKeyValue and getKeyValue calls throw NullPointerException.
	 */
	private Map<MetadataKey, String> _metadataValues = new HashMap<MetadataKey, String>();
	
	private transient ZipArchive _zipArchive;

	public String getBuildVersion() {
		return _buildVersion;
	}

	public void setBuildVersion(String buildVersion) {
		_buildVersion = buildVersion;
	}

	public String getConfigurationVersion() {
		return _configurationVersion;
	}

	public void setConfigurationVersion(String configurationVersion) {
		_configurationVersion = configurationVersion;
	}

    public Date getStartDate() {
    	return _startDate;
    }
    
	public void setStartDate(Date startDate) {
		_startDate = startDate;
	}
	
	public String getJreVersion() {
		return _jreVersion;
	}

	public void setJreVersion(String jreVersion) {
		_jreVersion = jreVersion;
	}

	public Map<MetadataKey, String> getMetadataValues() {
		return _metadataValues;
	}

	public void setMetadataValues(Map<MetadataKey, String> metadataValues) {
		_metadataValues = metadataValues;
	}

    public String getWhatIfScenarioId() {
        return _whatIfScenarioId;
    }

    public void setWhatIfScenarioId(String whatIfScenarioId) {
        this._whatIfScenarioId = whatIfScenarioId;
    }

    public Date getTime0() {
        return _time0;
    }

    public void setTime0(Date time0) {
        this._time0 = time0;
    }

    public String getWorkflowId() {
        return _workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this._workflowId = workflowId;
    }
	
	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}

	public Integer getForecastRunId() {
		return _forecastRunId;
	}

	/**
	 * Protected, so the id is only assignable from this package or a subclass.
	 */
	protected void setForecastRunId(Integer forecastRunId) {
		_forecastRunId = forecastRunId;		
	}

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date date) {
        _endDate = date;
    }

	/**
	 * Putting a key equal to one already present, that is with the same mdKey, replaces the value
	 * and keeps the earlier key object with its description and data type.
	 */
	public void setKeyValue(MetadataKey propertyKey, String metadataValue) {
		getMetadataValues().put(propertyKey, metadataValue);
	}

	public String getKeyValue(String key /* the FEWS-key name */) {
		// A probe key with only mdKey set; for example a stored key with mdKey "level" and
		// description "water level" is found by getKeyValue("level"). A null key makes the probe's
		// hashCode throw NullPointerException.
		MetadataKey mdKey = new MetadataKey();
		mdKey.setMdKey(key);
		return getMetadataValues().get(mdKey);
	}

	public Integer getCrossingEventsSimulated() {
		return _crossingEventsSimulated;
	}

	public void setCrossingEventsSimulated(Integer crossingEventsSimulated) {
		this._crossingEventsSimulated = crossingEventsSimulated;
	}

	public Integer getCrossingEventsExternal() {
		return _crossingEventsExternal;
	}

	public void setCrossingEventsExternal(Integer crossingEventsExternal) {
		this._crossingEventsExternal = crossingEventsExternal;
	}
}
