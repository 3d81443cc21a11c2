/*
 * Holds one build record for a zip archive: an id, a version string, a start and end date and a
 * subdirectory name, each read and written through plain accessors.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;

public class Build implements Serializable {
	private static final long serialVersionUID = -3776268184739181808L;

	/**
	 * Stays null until setBuildId is called.
	 */
	private Integer _buildId;
    private String _buildVersion;
    private Date _startDate;
    private Date _endDate;
    private String _zipSubdirectory;
    
	/**
	 * Transient, so Java serialization drops it and a deserialized Build returns null here until
	 * setZipArchive is called again; ZipArchive.addBuild sets it before adding the build to its
	 * set.
	 */
	private transient ZipArchive _zipArchive;
	
	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}

	public String getBuildVersion() {
		return _buildVersion;
	}

	public void setBuildVersion(String buildVersion) {
		_buildVersion = buildVersion;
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
	
	public String getZipSubdirectory() {
		return _zipSubdirectory;
	}

	public void setZipSubdirectory(String zipSubdirectory) {
		_zipSubdirectory = zipSubdirectory;
	}

	public Integer getBuildId() {
		return _buildId;
	}

	public void setBuildId(Integer buildId) {
		_buildId = buildId;
	}
}
