/*
 * Collects search criteria for threshold crossings: a start and end date, low and high bounds for
 * simulated and external crossing event counts, and embedded region and user criteria. It holds
 * the same fields as ExternalDataQuery except the external data type. The two classes share no
 * common type, so a field added to one does not appear in the other.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;
import java.util.Date;

public class ThresholdCrossingsQuery implements Serializable {

	private static final long  serialVersionUID = -2105290977036519667L;

	/**
	 * Final, so region and user are filled in on the object getZipArchiveQuery returns.
	 */
	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();
	private Date                startDate;
	private Date                endDate;
	/**
	 * All six criteria start null, and the class imposes no ordering on the dates or on the
	 * bounds.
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
}
