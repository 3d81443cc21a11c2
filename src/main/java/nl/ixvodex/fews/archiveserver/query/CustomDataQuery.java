package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

/**
 * Filter for custom data queries: region/user criteria only.
 */
public class CustomDataQuery implements Serializable {

	private static final long  serialVersionUID = 1L;

	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();

	public ZipArchiveQuery getZipArchiveQuery() {
		return this.zipArchiveQuery;
	}
}
