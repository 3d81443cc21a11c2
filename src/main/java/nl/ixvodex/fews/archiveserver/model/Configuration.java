/*
 * Holds one configuration record of a zip archive: an id, a version string, start and end dates
 * and a subdirectory name, all plain accessors with no checks, so any field may be null.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;

public class Configuration implements Serializable {
	private static final long serialVersionUID = -6931702521982198074L;

	/**
	 * Null until setConfigurationId is called.
	 */
	private Integer _configurationId;

	private String _configurationVersion;
    private Date _startDate;
    private Date _endDate;
    private String _zipSubdirectory;
    
	/**
	 * Not serialized; after deserialization it is null until set again, as
	 * ZipArchive.addConfiguration does before adding the object to its set.
	 */
	private transient ZipArchive _zipArchive;
	
	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date date) {
        _endDate = date;
    }

    public Date getStartDate() {
    	return _startDate;
    }
    
	public void setStartDate(Date date) {
		_startDate = date;
	}
	
	public String getConfigurationVersion() {
		return _configurationVersion;
	}

	public void setConfigurationVersion(String configurationVersion) {
		_configurationVersion = configurationVersion;
	}

	public String getZipSubdirectory() {
		return _zipSubdirectory;
	}

	public void setZipSubdirectory(String zipSubdirectory) {
		_zipSubdirectory = zipSubdirectory;
	}

	public Integer getConfigurationId() {
		return _configurationId;
	}

	public void setConfigurationId(Integer configurationId) {
		_configurationId = configurationId;
	}
}
