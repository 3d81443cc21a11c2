/*
 * Pairs one CustomData record with the exported archive it belongs to, as one serializable result
 * row; both fields start null and are set independently through the setters, with no check that
 * the two match.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

import nl.ixvodex.fews.archiveserver.model.CustomData;

public class CustomDataQueryResult implements Serializable {

	private static final long   serialVersionUID = -7924898497696313193L;

	private ExportedZipArchive  customDataArchive;
	private CustomData          customData;

	public CustomData getCustomData() {
		return this.customData;
	}

	public ExportedZipArchive getCustomDataArchive() {
		return this.customDataArchive;
	}

	public void setCustomData(CustomData customData) {
		this.customData = customData;
	}

	public void setCustomDataArchive(ExportedZipArchive customDataArchive) {
		this.customDataArchive = customDataArchive;
	}
}
