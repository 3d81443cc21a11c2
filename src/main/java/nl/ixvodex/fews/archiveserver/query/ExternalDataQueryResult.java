/*
 * Pairs one ExternalData record with the exported archive it came from, as one serializable result
 * row; both fields start null and are set separately, with nothing checking that they match.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

import nl.ixvodex.fews.archiveserver.model.ExternalData;

public class ExternalDataQueryResult implements Serializable {

	private static final long   serialVersionUID = -7924898497696313193L;

	private ExportedZipArchive  externalDataArchive;
	private ExternalData        externalData;

	public ExternalData getExternalData() {
		return this.externalData;
	}

	public ExportedZipArchive getExternalDataArchive() {
		return this.externalDataArchive;
	}

	public void setExternalData(ExternalData externalData) {
		this.externalData = externalData;
	}

	public void setExternalDataArchive(ExportedZipArchive externalDataArchive) {
		this.externalDataArchive = externalDataArchive;
	}
}
