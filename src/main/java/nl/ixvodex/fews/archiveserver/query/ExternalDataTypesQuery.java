/*
 * Holds only a ZipArchiveQuery for region and user criteria, reached through the getter because
 * the field is final.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

public class ExternalDataTypesQuery implements Serializable {

	private static final long  serialVersionUID = 8994352006178593578L;

	private final ZipArchiveQuery zipArchiveQuery = new ZipArchiveQuery();

	public ZipArchiveQuery getZipArchiveQuery() {
		return this.zipArchiveQuery;
	}
}
