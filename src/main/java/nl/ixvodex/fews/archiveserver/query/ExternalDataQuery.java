/*
 * Collects search criteria for external data: a date range, an external data type, low and high
 * bounds for simulated and external crossing event counts, and embedded region and user criteria.
 * Every criterion starts null and stays null until its setter is called. The class only stores the
 * values and applies no checks, such as start before end or low below high.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;
import java.util.Date;

public class ExternalDataQuery implements Serializable {

	private static final long  serialVersionUID = 7631757592317078005L;

	/**
	 * Final and created with the query, so region and user are set on the object returned by
	 * getZipArchiveQuery rather than by replacing it.
	 */
	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();
	private Date                startDate;
	private Date                endDate;
	private String              externalDataType;
	/**
	 * Each Low and High pair is stored as two separate values; setting one leaves the other
	 * untouched.
	 */
	private Integer             crossingEventsSimulatedLow;
	private Integer             crossingEventsSimulatedHigh;
	private Integer             crossingEventsExternalLow;
	private Integer             crossingEventsExternalHigh;

	public Integer getCrossingEventsSimulatedHigh() {
		return this.crossingEventsSimulatedHigh;
	}

	public void setCrossingEventsSimulatedHigh(Integer crossingEventsSimulatedHigh) {
		this.crossingEventsSimulatedHigh = crossingEventsSimulatedHigh;
	}

	public Integer getCrossingEventsSimulatedLow() {
		return this.crossingEventsSimulatedLow;
	}

	public void setCrossingEventsSimulatedLow(Integer crossingEventsSimulatedLow) {
		this.crossingEventsSimulatedLow = crossingEventsSimulatedLow;
	}

	public Integer getCrossingEventsExternalHigh() {
		return this.crossingEventsExternalHigh;
	}

	public void setCrossingEventsExternalHigh(Integer crossingEventsExternalHigh) {
		this.crossingEventsExternalHigh = crossingEventsExternalHigh;
	}

	public Integer getCrossingEventsExternalLow() {
		return this.crossingEventsExternalLow;
	}

	public void setCrossingEventsExternalLow(Integer crossingEventsExternalLow) {
		this.crossingEventsExternalLow = crossingEventsExternalLow;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public ZipArchiveQuery getZipArchiveQuery() {
		return this.zipArchiveQuery;
	}

	public String getExternalDataType() {
		return this.externalDataType;
	}

	public void setExternalDataType(String externalDataType) {
		this.externalDataType = externalDataType;
	}

}
