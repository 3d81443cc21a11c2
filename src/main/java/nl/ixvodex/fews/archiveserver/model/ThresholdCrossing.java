/*
 * Holds a threshold crossing record for a zip archive: an id, a start and end date and two
 * crossing-event counts, all set through unchecked accessors so any of them may be null.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;

public class ThresholdCrossing implements Serializable {
	private static final long serialVersionUID = 350669981009347247L;

	private Integer _thresholdCrossingId;
	/**
	 * Boxed, so a count never set stays null and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer _crossingEventsSimulated;
	private Integer _crossingEventsExternal;
	private Date _startDate;
	private Date _endDate;
	
	/**
	 * Transient link set by ZipArchive.addThresholdCrossing before the object joins that archive's
	 * set; it reads as null after Java deserialization.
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

	public Integer getThresholdCrossingId() {
		return _thresholdCrossingId;
	}

	public void setThresholdCrossingId(Integer thresholdCrossingId) {
		_thresholdCrossingId = thresholdCrossingId;
	}
}
