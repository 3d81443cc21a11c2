/*
 * The ZipArchiveQuery is final and built with the object, so it is never null and callers change
 * its criteria in place. Both dates start null, and no check orders them.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter for configuration queries: region/user criteria and a date range.
 */
public class ConfigurationQuery implements Serializable {

	private static final long  serialVersionUID = 1L;

	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();
	private Date                startDate;
	private Date                endDate;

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
