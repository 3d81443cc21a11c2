/*
 * Holds a block of external data attached to a zip archive: a type string, a date span, two
 * crossing-event counts and an id, all through accessors that store what they are given without
 * checks.
 */
package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;

public class ExternalData implements Serializable {
	private static final long serialVersionUID = 3094979869115759872L;

	private Date _startDate;
	private Date _endDate;
	/**
	 * Boxed counts start as null, so unboxing one into an int before its setter has been called
	 * throws NullPointerException.
	 */
	private Integer _crossingEventsSimulated;
	private Integer _crossingEventsExternal;
    private Integer _externalDataId;
    private String _externalDataType;
	
	/**
	 * Transient back reference set by ZipArchive.addExternalData; it is lost on Java serialization
	 * and reads as null afterwards.
	 */
	private transient ZipArchive _zipArchive;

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

	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}

	public Integer getExternalDataId() {
		return _externalDataId;
	}

	/**
	 * Protected, so only this package or a subclass can assign the id.
	 */
	protected void setExternalDataId(Integer externalDataId) {
		_externalDataId = externalDataId;		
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

	/**
	 * Any string is accepted here; nothing ties it to a fixed set of values.
	 */
	public String getExternalDataType() {
		return _externalDataType;
	}

	public void setExternalDataType(String externalDataType) {
		this._externalDataType = externalDataType;
	}
}
