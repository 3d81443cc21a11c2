/*
 * Holds criteria only and applies no logic of its own. Setters store values unchecked, so nothing
 * here makes startDate come before endDate or keeps the low bounds at zero or above. The
 * ZipArchiveQuery is final and created with the object, so it is never null and is edited in place
 * through getZipArchiveQuery.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter for forecast run queries: region/user criteria, a T0 range, low bounds of the crossing
 * event counts and a what-if scenario id. Any of them may stay null.
 */
public class ForecastRunQuery implements Serializable {

	private static final long  serialVersionUID = 1L;

	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();
	private Date                startDate;
	private Date                endDate;
	/**
	 * Integer rather than int, so this field can hold null as well as zero.
	 */
	private Integer             crossingEventsSimulatedLow;
	private Integer             crossingEventsExternalLow;
	/**
	 * A plain string with no check on its form.
	 */
	private String              whatIfScenarioId;

	public Integer getCrossingEventsSimulatedLow() {
		return this.crossingEventsSimulatedLow;
	}

	public void setCrossingEventsSimulatedLow(Integer crossingEventsSimulatedLow) {
		this.crossingEventsSimulatedLow = crossingEventsSimulatedLow;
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

	public String getWhatIfScenarioId() {
		return this.whatIfScenarioId;
	}

	public void setWhatIfScenarioId(String whatIfScenarioId) {
		this.whatIfScenarioId = whatIfScenarioId;
	}

	public ZipArchiveQuery getZipArchiveQuery() {
		return this.zipArchiveQuery;
	}
}
