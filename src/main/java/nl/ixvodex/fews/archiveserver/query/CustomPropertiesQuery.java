/*
 * Wraps a ZipArchiveQuery holding region and user criteria; callers fill it in through the getter,
 * since the field is final and cannot be replaced.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

public class CustomPropertiesQuery implements Serializable {

	private static final long  serialVersionUID = -7806176736744089528L;

	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();

	public ZipArchiveQuery getZipArchiveQuery() {
		return this.zipArchiveQuery;
	}
}
